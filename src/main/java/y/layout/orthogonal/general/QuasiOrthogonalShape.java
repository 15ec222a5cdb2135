/*
 * Stores, for each directed edge of an embedded graph, an angle, a direction string, an optional
 * minimum length and a length weight, each in an edge map, plus a list of distance constraints.
 * calcShape derives the direction strings from one known direction, the angles and the bend
 * strings. checkConsistency then verifies angles, directions, reverse edges and the rotation of
 * each face together, and remove180DegreeBends merges repeated directions. dispose releases the
 * four edge maps along with the base class data.
 */
package y.layout.orthogonal.general;

import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.FaceMap;
import y.layout.planar.PlanarInformation;

/**
 * An orthogonal representation on top of a planar embedding. Every directed edge e carries
 * <ul>
 * <li>an angle: the angle at the source of e, in units of 90 degrees, between e and the edge that
 * precedes it in the cyclic out-edge order. It is the corner of the face of e at that node;</li>
 * <li>a shape: the directions of its segments from source to target, one {@link Direction}
 * character per segment.</li>
 * </ul>
 * The reverse of an edge has the reversed, mirrored shape. Edges may also carry a minimum length
 * and a length weight for the compaction, and node pairs may be tied by
 * {@link DistanceConstraint distance constraints}.
 */
public class QuasiOrthogonalShape extends PlanarInformation {
  private EdgeMap angles;
  private EdgeMap shapes;
  private EdgeMap minDists;
  private EdgeMap weights;
  private YList distanceConstraints = new YList();

  public QuasiOrthogonalShape(Graph g) {
    super(g);
    angles = g.createEdgeMap();
    shapes = g.createEdgeMap();
    minDists = g.createEdgeMap();
    weights = g.createEdgeMap();
  }

  /**
   * The maps must not be used after this call.
   */
  public void dispose() {
    graph.disposeEdgeMap(angles);
    graph.disposeEdgeMap(shapes);
    graph.disposeEdgeMap(minDists);
    graph.disposeEdgeMap(weights);
    distanceConstraints.clear();
    super.dispose();
  }

  /** The angle at the source of e between e and its predecessor in the rotation, in 90 degree units. */
  public int getAngle(Edge e) {
    return angles.getInt(e);
  }

  public void setAngle(Edge e, int angle) {
    angles.setInt(e, angle);
  }

  /** The segment directions of e, one Direction character per segment; empty if not known. */
  public String getShape(Edge e) {
    // A missing entry reads as the empty string, so callers never get null.
    String s = (String) shapes.get(e);
    return s == null ? "" : s;
  }

  /** Gives e a single segment in the direction of the given Direction character. */
  public void setShape(Edge e, char direction) {
    shapes.set(e, String.valueOf(direction));
  }

  /** The direction of the first segment of e, or null if e has no shape. */
  public Direction getDirection(Edge e) {
    String s = getShape(e);
    return s.length() == 0 ? null : Direction.createDirection(s.charAt(0));
  }

  /**
   * Computes the shapes of all edges reachable from start. The bend strings hold one character
   * per bend, read from source to target: '&lt;' turns left (counter-clockwise as seen on the
   * screen), '&gt;' turns right. The first segment of start gets the direction startDir; around
   * each node the directions follow from the angles.
   */
  public void calcShape(EdgeMap bendStrings, Edge start, Direction startDir) {
    // first holds, per edge, the direction of its first segment once known; it is a scratch map
    // that is disposed at the end.
    EdgeMap first = graph.createEdgeMap();
    // Old shapes are cleared, so a node counts as handled only once this run has set shapes on its
    // out-edges.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      shapes.set(ec.edge(), null);
    }
    first.set(start, startDir);
    NodeList queue = new NodeList();
    queue.add(start.source());
    while (!queue.isEmpty()) {
      Node v = queue.popNode();
      // find an out-edge of v whose first direction is known
      Edge known = null;
      // Any out-edge whose first direction is known serves as the anchor, and its place in the
      // rotation fixes all the others.
      for (EdgeCursor ec = v.outEdges(); ec.ok() && known == null; ec.next()) {
        if (first.get(ec.edge()) != null) {
          known = ec.edge();
        }
      }
      // A node is queued once for each reverse edge that reaches it, so it may be popped several
      // times. Once its anchor has a shape, the whole node is already done.
      if (known == null || shapes.get(known) != null) {
        continue;
      }
      // propagate the directions around v: dir(succ(x)) = dir(x) + angle(succ(x))
      EdgeCursor ec = v.outEdges();
      while (ec.edge() != known) {
        ec.next();
      }
      Direction d = (Direction) first.get(known);
      // Walks the rotation once from the anchor. Example: an anchor in direction index 0, followed
      // by two edges with angle 1 each, gives those edges the indices 1 and 2.
      for (int i = v.outDegree(); i > 0; i--) {
        Edge x = ec.edge();
        first.set(x, d);
        String bends = (String) bendStrings.get(x);
        String shape = applyBends(d, bends == null ? "" : bends);
        shapes.set(x, shape);
        Edge r = getReverse(x);
        // The reverse edge starts where x ends and runs the other way, so its first direction is
        // the mirror of the last segment of x, and its source is queued.
        if (r != null && first.get(r) == null) {
          first.set(r, Direction.createDirection(shape.charAt(shape.length() - 1)).getMirror());
          queue.add(r.source());
        }
        ec.cyclicNext();
        d = Direction.createDirection(d.toInt() + getAngle(ec.edge()));
      }
    }
    graph.disposeEdgeMap(first);
  }

  private static String applyBends(Direction d, String bends) {
    StringBuffer sb = new StringBuffer();
    sb.append(d.toChar());
    for (int i = 0; i < bends.length(); i++) {
      // Example: the bends <> give three characters: d, then d turned counter-clockwise, then d
      // again.
      d = bends.charAt(i) == '<' ? d.getTurnCCW() : d.getTurnCW();
      sb.append(d.toChar());
    }
    return sb.toString();
  }

  /**
   * Checks the representation and throws a RuntimeException if it is inconsistent: the angles
   * around each node sum up to four, the directions around each node agree with the angles, each
   * reverse edge has the reversed mirrored shape, and every face turns once around (counter
   * clockwise on the screen for inner faces, clockwise for the outer face).
   */
  public void checkConsistency() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v.outDegree() == 0) {
        continue;
      }
      int sum = 0;
      // Each out-edge's first direction must equal its predecessor's direction plus its own angle,
      // modulo 4. For example, a lone out-edge with angle 4 points the same way as itself.
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Edge x = ec.edge();
        sum += getAngle(x);
        // This is the cyclic successor: after the last out-edge the list wraps to the first one.
        Edge s = x.nextOutEdge() != null ? x.nextOutEdge() : v.firstOutEdge();
        if (getDirection(x) == null || getDirection(s) == null
            || getDirection(s).toInt() != (getDirection(x).toInt() + getAngle(s)) % 4) {
          throw new RuntimeException("Inconsistent directions at node " + v);
        }
      }
      if (sum != 4) {
        throw new RuntimeException("Angle sum " + sum + " at node " + v);
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      String s = getShape(e);
      String r = getShape(getReverse(e));
      // The reverse shape is read from its other end: the i-th segment of e, mirrored, must equal
      // the i-th segment from the end of its reverse.
      if (s.length() != r.length()) {
        throw new RuntimeException("Shape of " + e + " does not match its reverse");
      }
      for (int i = 0; i < s.length(); i++) {
        if (Direction.createDirection(s.charAt(i)).getMirror().toChar() != r.charAt(r.length() - 1 - i)) {
          throw new RuntimeException("Shape of " + e + " does not match its reverse");
        }
      }
    }
    for (FaceCursor fc = faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      int turn = 0;
      for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        String s = getShape(e);
        // Each corner adds 2 minus its angle: 90 degrees gives +1, straight gives 0, 270 degrees
        // gives -1 and a full turn gives -2.
        turn += 2 - getAngle(e);
        for (int i = 1; i < s.length(); i++) {
          int t = Direction.createDirection(s.charAt(i)).toInt()
              - Direction.createDirection(s.charAt(i - 1)).toInt();
          // A bend counts +1 when the direction index falls by one modulo 4, 0 when the characters
          // are equal, and -1 otherwise.
          turn += t == 0 ? 0 : (t + 4) % 4 == 3 ? 1 : -1;
        }
      }
      // Example: an inner square face with four 90 degree corners and no bends sums to 4. When no
      // outer face is set, this check never throws.
      if (turn != (f == getOuterFace() ? -4 : 4) && getOuterFace() != null) {
        throw new RuntimeException("Face " + f + " turns by " + turn);
      }
    }
  }

  /**
   * Drops the bends of 180 degrees: consecutive segments of an edge with the same direction are
   * merged.
   */
  public void remove180DegreeBends() {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      String s = getShape(ec.edge());
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
        // Keeps the first character of each run of equal ones, so xxy becomes xy; edges with
        // nothing to merge are left untouched.
        if (i == 0 || s.charAt(i) != s.charAt(i - 1)) {
          sb.append(s.charAt(i));
        }
      }
      if (sb.length() != s.length()) {
        shapes.set(ec.edge(), sb.toString());
      }
    }
  }

  /** Creates a map that binds values to faces. */
  public FaceMap createFaceMap() {
    return new FaceMap() {
      // Faces are keys of a HashMap, so lookups go by the equals and hashCode of the faces.
      private HashMap map = new HashMap();

      public Object get(Object face) {
        return map.get(face);
      }

      public void set(Object face, Object value) {
        map.put(face, value);
      }
    };
  }

  public int faceCount() {
    return faceList.size();
  }

  /**
   * Returns, for each side of the node (index of the {@link Direction}), the number of out-edges
   * leaving to that side ([0]), whether one of them bends ([1], 0 or 1) and the number of those
   * that run straight without a bend ([2]).
   */
  public int[][] getDetailedDirectionDegrees(Node v) {
    int[][] result = new int[4][3];
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      Direction d = getDirection(ec.edge());
      if (d == null) {
        continue;
      }
      // The direction index selects the row. Example: two out-edges to side 1, one straight and
      // one bent, give row 1 the values 2, 1 and 1.
      int[] side = result[d.toInt()];
      side[0]++;
      if (getShape(ec.edge()).length() > 1) {
        side[1] = 1;
      } else {
        side[2]++;
      }
    }
    return result;
  }

  /** Whether e imposes a minimum length on its segment in the compaction (true by default). */
  public boolean hasMinDist(Edge e) {
    // With no entry, the default minimum of 1 applies; only a stored negative value turns the
    // constraint off.
    return minDists.get(e) == null || minDists.getInt(e) >= 0;
  }

  /** The minimum length of e in grid units, 1 by default. */
  public int getMinDist(Edge e) {
    // A stored value is returned as it is, which is negative once the constraint has been removed,
    // so callers check hasMinDist first.
    return minDists.get(e) == null ? 1 : minDists.getInt(e);
  }

  /** Sets the minimum length of e; a negative value removes the constraint. */
  public void setMinDist(Edge e, int dist) {
    minDists.setInt(e, dist);
  }

  /** The weight of the length of e in the compaction, 1 by default. */
  public double getWeight(Edge e) {
    return weights.get(e) == null ? 1 : weights.getDouble(e);
  }

  public void setWeight(Edge e, double w) {
    weights.setDouble(e, w);
  }

  /** A cursor over the {@link DistanceConstraint distance constraints} of this shape. */
  public YCursor getDistanceConstraints() {
    return distanceConstraints.cursor();
  }

  public void addDistanceConstraint(DistanceConstraint dc) {
    distanceConstraints.add(dc);
  }
}
