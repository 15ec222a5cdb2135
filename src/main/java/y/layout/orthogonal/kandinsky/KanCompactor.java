/*
 * Simplifies bends into nodes and wraps vertices in boxes: all vertices under the size model, but
 * only those with two edges on one side under the point model. It then adds a frame, compacts,
 * scales the grid locations, and turns the boxes back into vertices whose edge ends may carry
 * bends. Each Box moves its vertex's edges to port nodes when built and moves them back in
 * dissolve, recording stubs that addStubs attaches after unsimplify. The graph is changed in
 * place, and faces are recomputed after the boxes and again after the frame.
 */
package y.layout.orthogonal.kandinsky;

import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.LayoutGraph;
import y.layout.orthogonal.compaction.Compactor;
import y.layout.orthogonal.compaction.SimplexCompactor;
import y.layout.orthogonal.general.Direction;
import y.layout.orthogonal.general.DistanceConstraint;
import y.layout.orthogonal.general.Simplifier;
import y.layout.planar.Face;
import y.util.D;

/**
 * Turns an orthogonal representation into coordinates. The bends become nodes
 * ({@link Simplifier}); vertices that need room become boxes of small nodes, one port per edge
 * and one node per corner; then a {@link Compactor} assigns integer grid positions, which are
 * scaled by the grid size and written to the layout graph: vertices are centered in their boxes,
 * edges start at their ports and bend at the bend nodes.
 * <p>
 * Node model {@link KandinskyConstants#NODEMODEL_PRESCRIBED_SIZE} keeps the node sizes (every
 * vertex gets a box of at least its size, see PrescribedSizeModel); node model
 * {@link KandinskyConstants#NODEMODEL_POINT} draws vertices as points on a grid that is wide
 * enough for the largest node, with boxes only where several edges leave to the same side.
 * </p>
 */
public class KanCompactor {
  /**
   * This is the length weight of box edges, ten times the default of 1, so the compaction prefers
   * short box sides.
   */
  private static final double BOX_WEIGHT = 10;
  private boolean showSplitGraph = false;
  /**
   * This is the size of one grid unit in layout coordinates; grid locations are multiplied by it,
   * or by a unit derived from it under the point model.
   */
  private int grid = 25;
  private short nodeModel = KandinskyConstants.NODEMODEL_PRESCRIBED_SIZE;
  private short compactionAlgorithm = KandinskyConstants.COMPACTION_SIMPLEX;
  private int visibilityPostprocessing = Compactor.POST_VIS_NONE;

  /** Debug switch without effect on the result. */
  public void setShowSplitGraph(boolean b) {
    this.showSplitGraph = b;
  }

  public void setGrid(int grid) {
    this.grid = grid;
  }

  public int getGrid() {
    return grid;
  }

  /** NODEMODEL_PRESCRIBED_SIZE: vertices keep their size; NODEMODEL_POINT: vertices are points. */
  public void setNodeModel(short nodeModel) {
    this.nodeModel = nodeModel;
  }

  /** COMPACTION_SIMPLEX: network simplex (the only algorithm). */
  public void setCompactionAlgorithm(short algorithm) {
    this.compactionAlgorithm = algorithm;
  }

  /** One of the POST_VIS constants of {@link Compactor}. */
  public void setVisibilityPostprocessing(int type) {
    this.visibilityPostprocessing = type;
  }

  /**
   * Computes the coordinates of the vertices and the bends of the edges of the shape, whose
   * graph must be the layout graph. Bend nodes are removed again; crossing nodes stay and get
   * their position.
   */
  public void compact(ExtendedQOS shape) {
    LayoutGraph graph = (LayoutGraph) shape.getGraph();
    if (graph.edgeCount() == 0) {
      return;
    }
    Simplifier simplifier = new Simplifier(shape);
    simplifier.simplify();

    SizeModel sizeModel = null;
    NodeModel pointModel = null;
    if (nodeModel == KandinskyConstants.NODEMODEL_PRESCRIBED_SIZE) {
      sizeModel = new PrescribedSizeModel(grid);
      sizeModel.setQuasiOrthogonalShape(shape);
    } else {
      pointModel = new PointNodeModel();
      pointModel.setShape(shape);
      pointModel.initialize();
    }

    // vertices that need a box
    YList boxes = new YList();
    NodeList points = new NodeList();
    // The loop runs over a copy because Box creates and hides nodes while it runs.
    for (NodeCursor nc = new NodeList(graph.nodes()).nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Non-vertices and vertices without out-edges are skipped here.
      if (!shape.isVertex(v) || v.outDegree() == 0) {
        continue;
      }
      // Under the size model every vertex gets a box to reserve its width and height. Under the
      // point model a box is needed only where two edges leave to one side, since a single point
      // cannot hold them apart.
      if (sizeModel != null || sharesSide(shape, v)) {
        Box b = new Box(shape, v);
        boxes.add(b);
        if (sizeModel != null) {
          b.constrainSize(shape, sizeModel.getNodeWidth(v), sizeModel.getNodeHeight(v));
        }
      } else {
        points.add(v);
      }
    }
    // The boxes changed the graph, so faces are recomputed before the frame looks for the outer
    // face.
    shape.calcFaces();
    // a frame around the drawing makes the outer face an inner one that the separation heuristic
    // can work on; only the outside of the frame is left out
    NodeList frame = addFrame(shape);
    // vertex points take part in the compaction like bends
    for (NodeCursor nc = points.nodes(); nc.ok(); nc.next()) {
      // These nodes are marked as bends only for the compaction and are marked back as vertices
      // right after it.
      shape.markAsBend(nc.node());
    }

    Compactor compactor = new Compactor();
    compactor.setShape(shape);
    compactor.setCompactionAlgorithm(new SimplexCompactor());
    RectangleDecomposition rd = new RectangleDecomposition();
    YList excluded = new YList();
    if (frame != null) {
      // With a frame, the outer face is the outside of the frame, and leaving it out keeps the
      // rectangle decomposition from working on it.
      excluded.add(shape.getOuterFace());
    }
    rd.setExcludedFaces(excluded);
    compactor.setSeparationHeuristic(rd);
    compactor.setVisibilityPostprocessing(visibilityPostprocessing);
    NodeMap locs = graph.createNodeMap();
    compactor.compact(locs);

    for (NodeCursor nc = points.nodes(); nc.ok(); nc.next()) {
      shape.markAsVertex(nc.node());
    }
    if (frame != null) {
      // Removing the frame nodes also removes the ring edges and the tie to the drawing.
      for (NodeCursor nc = frame.nodes(); nc.ok(); nc.next()) {
        graph.removeNode(nc.node());
      }
    }

    // write the coordinates
    double unit = grid;
    if (pointModel != null) {
      double max = 0;
      for (NodeCursor nc = points.nodes(); nc.ok(); nc.next()) {
        max = Math.max(max, Math.max(graph.getWidth(nc.node()), graph.getHeight(nc.node())));
      }
      for (java.util.Iterator it = boxes.iterator(); it.hasNext();) {
        Node v = ((Box) it.next()).vertex;
        max = Math.max(max, Math.max(graph.getWidth(v), graph.getHeight(v)));
      }
      // Under the point model, the unit is the largest node size plus one, rounded up to a
      // multiple of the grid and multiplied by the model's spacing. Example: grid 25 and a largest
      // size of 30 give ceil(31 / 25) = 2, so 50 times the spacing.
      unit = grid * Math.ceil((max + 1) / grid) * pointModel.getSpacing();
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      YPoint p = (YPoint) locs.get(nc.node());
      // Grid locations become centers; the corners and ports of the boxes are placed too, and
      // dissolve reads them below.
      graph.setCenter(nc.node(), p.getX() * unit, p.getY() * unit);
    }
    graph.disposeNodeMap(locs);
    // All bends and port offsets are cleared; after this, edges get bends only from unsimplify and
    // the stubs.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      graph.setPoints(ec.edge(), new YPointPath());
      graph.setSourcePointRel(ec.edge(), YPoint.ORIGIN);
      graph.setTargetPointRel(ec.edge(), YPoint.ORIGIN);
    }
    YList stubs = new YList();
    for (java.util.Iterator it = boxes.iterator(); it.hasNext();) {
      Box b = (Box) it.next();
      // All boxes share one stub list, which dissolve fills and addStubs reads.
      b.stubs = stubs;
      // The band is half a unit, so stubs stay closer to their box side than to the next grid
      // line.
      b.dissolve(graph, unit / 2);
    }
    if (sizeModel != null) {
      sizeModel.dispose();
    }
    // unsimplify runs first, so the stubs are added to the edges as they stand after it.
    simplifier.unsimplify();
    addStubs(graph, stubs);
    D.bug(this, 3, "compaction done, split graph shown: " + showSplitGraph + ", algorithm " + compactionAlgorithm);
  }

  /**
   * Puts a rectangle of new nodes around the drawing, tied to it by one edge from a node of the
   * outer face into a free direction. The outside of the rectangle becomes the outer face.
   * Returns the new nodes, or null if the outer face has no corner for the tie.
   */
  private static NodeList addFrame(ExtendedQOS shape) {
    Face outer = shape.getOuterFace();
    Edge e = null;
    // Looks for an outer-face edge whose corner at its source spans at least 180 degrees, which
    // leaves room for one more edge there.
    for (EdgeCursor ec = outer == null ? null : outer.edges(); ec != null && ec.ok() && e == null; ec.next()) {
      if (shape.getAngle(ec.edge()) >= 2) {
        e = ec.edge();
      }
    }
    if (e == null) {
      return null;
    }
    Graph g = shape.getGraph();
    Node u = e.source();
    // The tie leaves u in e's direction turned counter-clockwise, inside that corner.
    Direction d = shape.getDirection(e).getTurnCCW();
    NodeList nodes = new NodeList();
    Node[] ring = new Node[5];
    int[] sides = new int[5];
    int m = 0;
    Node at = null;
    // Four corner nodes are created in side order. On the side the tie points to, an extra node
    // follows the corner and receives the tie, so m ends at 5.
    for (int side = 0; side < 4; side++) {
      sides[m] = side;
      ring[m++] = g.createNode();
      if (side == d.toInt()) {
        sides[m] = side;
        ring[m++] = at = g.createNode();
      }
    }
    Edge top = null;
    for (int i = 0; i < m; i++) {
      // Ring edge i leaves ring[i] in direction index sides[i] + 1, as box edges do, and the last
      // edge closes the ring.
      Edge f = ringEdge(shape, ring[i], ring[(i + 1) % m], Direction.createDirection(sides[i] + 1));
      if (i == 0) {
        top = f;
      }
    }
    // The tie is placed before e in u's out-edges.
    Edge link = g.createEdge(u, e, at, null, Graph.BEFORE, Graph.AFTER);
    Edge back = g.createEdge(at, u);
    shape.setReverse(link, back);
    shape.markAsInsertedEdge(back);
    shape.setShape(link, d.toChar());
    shape.setShape(back, d.getMirror().toChar());
    // The corner before e is split: e keeps one quarter turn and the tie takes the rest. Example:
    // an angle of 3 becomes 2 for the tie and 1 for e, so the sum at u stays 4.
    shape.setAngle(link, shape.getAngle(e) - 1);
    shape.setAngle(e, 1);
    for (int i = 0; i < m; i++) {
      nodes.add(ring[i]);
      shape.markAsBend(ring[i]);
      // Ring nodes count as bends for the compaction, and their angles follow from the directions
      // of their edges.
      sortAndSetAngles(shape, ring[i]);
    }
    shape.calcFaces();
    // The face of the first ring edge becomes the new outer face, the outside of the ring.
    shape.setOuterFace(shape.faceOf(top));
    return nodes;
  }

  /** Creates the edge a-b in the given direction together with its reverse. */
  static Edge ringEdge(ExtendedQOS shape, Node a, Node b, Direction d) {
    Graph g = shape.getGraph();
    Edge e = g.createEdge(a, b);
    Edge r = g.createEdge(b, a);
    shape.setReverse(e, r);
    shape.markAsInsertedEdge(r);
    shape.setShape(e, d.toChar());
    shape.setShape(r, d.getMirror().toChar());
    return e;
  }

  /**
   * Adds the bends of the stubs to the edges that end at their border points.
   */
  private static void addStubs(LayoutGraph g, YList stubs) {
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      for (YCursor c = stubs.cursor(); c.ok(); c.next()) {
        Object[] stub = (Object[]) c.current();
        YList points = (YList) stub[1];
        YPoint end = (YPoint) points.first();
        YList bends = g.getPointList(e);
        // A stub applies to an edge end at its vertex that sits on the stub's first point; the
        // remaining points are inserted nearest the vertex first.
        if (e.source() == stub[0] && near(g.getSourcePointAbs(e), end)) {
          // Inserting from the last point down with addFirst leaves the points in stub order right
          // after the source.
          for (int i = points.size() - 1; i > 0; i--) {
            bends.addFirst(points.elementAt(i));
          }
          g.setPoints(e, new YPointPath(bends.toVector()));
        }
        // The list is read again, so a change made for the source end is kept when the target end
        // matches as well.
        bends = g.getPointList(e);
        if (e.target() == stub[0] && near(g.getTargetPointAbs(e), end)) {
          // Appending from the last point down reverses the points, so the path runs inward toward
          // the vertex.
          for (int i = points.size() - 1; i > 0; i--) {
            bends.addLast(points.elementAt(i));
          }
          g.setPoints(e, new YPointPath(bends.toVector()));
        }
      }
    }
  }

  private static boolean near(YPoint a, YPoint b) {
    // Compares within a small tolerance rather than by exact equality of doubles.
    return Math.abs(a.getX() - b.getX()) < 1e-6 && Math.abs(a.getY() - b.getY()) < 1e-6;
  }

  /** Whether two out-edges of v leave to the same side. */
  private static boolean sharesSide(ExtendedQOS shape, Node v) {
    boolean[] used = new boolean[4];
    // Returns at the first repeated side; with more than four out-edges, some side must repeat.
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      int d = shape.getDirection(ec.edge()).toInt();
      if (used[d]) {
        return true;
      }
      used[d] = true;
    }
    return false;
  }

  /**
   * A vertex replaced by a rectangle of nodes: a port node for each out-edge, on the side the
   * edge leaves to, and four corner nodes, joined by box edges that run around it clockwise (as
   * seen on the screen). The vertex is hidden while the box stands.
   */
  static class Box {
    private Node vertex;
    private Node[] corners = new Node[4]; // upper left, upper right, lower right, lower left
    private EdgeList edges = new EdgeList();
    private NodeList ports = new NodeList();
    private YList portSides = new YList();
    /**
     * This is the shared stub list; it must be set before dissolve, which adds to it.
     */
    private YList stubs;

    Box(ExtendedQOS shape, Node v) {
      this.vertex = v;
      Graph g = shape.getGraph();
      // the out-edges in rotation order, starting with the first one of the top side
      EdgeList out = new EdgeList(v.outEdges());
      int n = out.size();
      Edge[] rot = new Edge[n];
      int start = 0;
      for (int i = 0; i < n; i++) {
        rot[i] = (Edge) out.elementAt(i);
      }
      for (int i = 0; i < n; i++) {
        int d = shape.getDirection(rot[i]).toInt();
        int dp = shape.getDirection(rot[(i + n - 1) % n]).toInt();
        // The start is where the direction index drops below the predecessor's, the wrap of the
        // side order. Example: directions 2, 3, 0, 1 start at the third edge. A single edge also
        // starts there, as does an edge with its predecessor's direction and angle 4; if nothing
        // matches, start stays 0.
        if (d < dp || n == 1 || (d == dp && shape.getAngle(rot[i]) == 4)) {
          start = i;
          break;
        }
      }
      // walk around the box clockwise: top side, right side, bottom side, left side
      Node[] ring = new Node[n + 4];
      int[] sides = new int[n + 4];
      int k = 0;
      int m = 0;
      // Each side gets its corner first, then the ports of the edges leaving to that side, in
      // rotation order. All edges are taken only if their directions rise along the rotation from
      // start.
      for (int side = 0; side < 4; side++) {
        corners[side] = g.createNode();
        sides[m] = side;
        ring[m++] = corners[side];
        while (k < n && shape.getDirection(rot[(start + k) % n]).toInt() == side) {
          Edge e = rot[(start + k) % n];
          Node p = g.createNode();
          ports.add(p);
          portSides.add(new Integer(side));
          sides[m] = side;
          ring[m++] = p;
          Edge r = shape.getReverse(e);
          // e now starts at the port and its reverse ends there, so the pair no longer touches v.
          g.changeEdge(e, p, e.target());
          // keep the place of r in the rotation of its source
          final EdgeList order = new EdgeList(r.source().outEdges());
          g.changeEdge(r, r.source(), p);
          r.source().sortOutEdges(new Comparator() {
            public int compare(Object o1, Object o2) {
              return order.indexOf(o1) - order.indexOf(o2);
            }
          });
          k++;
        }
      }
      // Left-over edges mean the directions did not rise around the rotation, so no side order
      // holds them.
      if (k < n) {
        throw new RuntimeException("KanCompactor: edges of " + v + " leave in no cyclic order");
      }
      // each box edge runs along the side of its source node
      for (int i = 0; i < m; i++) {
        // Box edges come in pairs like ring edges, and the last pair closes the ring back to the
        // first corner.
        Direction d = Direction.createDirection(sides[i] + 1);
        Edge e = g.createEdge(ring[i], ring[(i + 1) % m]);
        Edge r = g.createEdge(ring[(i + 1) % m], ring[i]);
        shape.setReverse(e, r);
        shape.markAsInsertedEdge(r);
        shape.setShape(e, d.toChar());
        shape.setShape(r, d.getMirror().toChar());
        // boxes are kept as small as the compaction allows
        shape.setWeight(e, BOX_WEIGHT);
        shape.setWeight(r, BOX_WEIGHT);
        edges.add(e);
        edges.add(r);
      }
      for (int i = 0; i < m; i++) {
        shape.markAsBend(ring[i]);
        // Each port now has three out-edges, its own edge and two box edges, and each corner has
        // two; their order and angles are rebuilt from the directions.
        sortAndSetAngles(shape, ring[i]);
      }
      // The vertex is hidden so the compaction sees only its box; dissolve unhides it.
      g.hide(v);
    }

    /**
     * The center coordinate for a vertex of the given size between the box sides lo and hi,
     * covering the ports between min and max if it can, else as near to the middle as it can.
     */
    private static double place(double lo, double hi, double size, double min, double max) {
      double a = lo + size / 2;
      double b = hi - size / 2;
      double c = (lo + hi) / 2;
      // Narrows [a, b] to centers that also cover every port, but only if that range is not empty.
      // Example: a box from 0 to 100, size 40 and ports at 10 and 30 give [20, 30], and the result
      // is 30.
      if (min <= max && Math.max(a, max - size / 2) <= Math.min(b, min + size / 2)) {
        a = Math.max(a, max - size / 2);
        b = Math.min(b, min + size / 2);
      }
      // The middle is clamped into [a, b]; a vertex larger than the box is simply centered.
      return a > b ? c : Math.max(a, Math.min(b, c));
    }

    /** Node-level minimum width and height of the box, in grid units. */
    void constrainSize(ExtendedQOS shape, int width, int height) {
      // The width runs from the upper left to the upper right corner, and the height from the
      // upper left to the lower left corner.
      shape.addDistanceConstraint(new DistanceConstraint(corners[0], corners[1], width,
          DistanceConstraint.MIN, Direction.RIGHT));
      shape.addDistanceConstraint(new DistanceConstraint(corners[0], corners[3], height,
          DistanceConstraint.MIN, Direction.DOWN));
    }

    /**
     * Puts the vertex back in the middle of the box, lets its edges end at their ports and
     * removes the box. A port is moved onto the border of the vertex where the vertex is wide
     * enough for it, so that the edge touches the vertex. Stubs run outside the box, less than
     * band away from its side, where only the edges of the ports pass.
     */
    void dissolve(LayoutGraph g, double band) {
      g.unhide(vertex);
      // center the vertex in its box, shifted so that it covers the ports where it can
      double[] range = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
      YCursor pc = portSides.cursor();
      for (NodeCursor nc = ports.nodes(); nc.ok(); nc.next(), pc.next()) {
        int side = ((Integer) pc.current()).intValue();
        double c = side % 2 == 0 ? g.getCenterX(nc.node()) : g.getCenterY(nc.node());
        int k = side % 2 == 0 ? 0 : 2;
        range[k] = Math.min(range[k], c);
        range[k + 1] = Math.max(range[k + 1], c);
      }
      double cx = place(g.getCenterX(corners[0]), g.getCenterX(corners[1]), g.getWidth(vertex), range[0], range[1]);
      double cy = place(g.getCenterY(corners[0]), g.getCenterY(corners[3]), g.getHeight(vertex), range[2], range[3]);
      g.setCenter(vertex, cx, cy);
      double x1 = g.getX(vertex);
      double y1 = g.getY(vertex);
      double x2 = x1 + g.getWidth(vertex);
      double y2 = y1 + g.getHeight(vertex);
      // the end of each edge moves from its port onto the border of the vertex; where the vertex
      // does not reach a port, a stub with two bends leads from the border out of the box and
      // along it to the edge of the port
      double[] line = {g.getCenterY(corners[0]), g.getCenterX(corners[1]), g.getCenterY(corners[3]),
          g.getCenterX(corners[0])};
      double[] border = {y1, x2, y2, x1};
      for (int side = 0; side < 4; side++) {
        NodeList onSide = new NodeList();
        YCursor sc = portSides.cursor();
        for (NodeCursor nc = ports.nodes(); nc.ok(); nc.next(), sc.next()) {
          if (((Integer) sc.current()).intValue() == side) {
            onSide.add(nc.node());
          }
        }
        int k = onSide.size();
        double lo = side % 2 == 0 ? x1 : y1;
        double hi = side % 2 == 0 ? x2 : y2;
        double[] c = new double[k];
        double[] t = new double[k];
        boolean covered = true;
        Node[] pts = new Node[k];
        for (int i = 0; i < k; i++) {
          pts[i] = (Node) onSide.elementAt(i);
          c[i] = side % 2 == 0 ? g.getCenterX(pts[i]) : g.getCenterY(pts[i]);
          // covered stays true only if every port on this side lies within the vertex's extent.
          covered &= c[i] >= lo && c[i] <= hi;
        }
        // Ports are sorted along the side before targets are chosen, so evenly spread targets keep
        // the ports' order.
        sortBy(pts, c);
        for (int i = 0; i < k; i++) {
          // If any port is out of reach, all ports of the side are spread evenly over the vertex
          // side. Example: k = 2 over 0 to 30 gives 10 and 20.
          t[i] = covered ? c[i] : lo + (hi - lo) * (i + 1) / (k + 1);
        }
        // This is the distance from the box line in to the vertex border, so at() with this depth
        // lands on the border.
        double depth = Math.abs(border[side] - line[side]);
        int left = 0;
        int right = 0;
        for (int i = 0; i < k; i++) {
          left += c[i] > t[i] ? 1 : 0;
        }
        int leftRank = 0;
        int rightCount = 0;
        for (int i = 0; i < k; i++) {
          rightCount += c[i] < t[i] ? 1 : 0;
        }
        YList[] stubs = new YList[k];
        for (int i = 0; i < k; i++) {
          stubs[i] = new YList();
          stubs[i].add(at(side, t[i], depth, line[side]));
          double d = 0;
          if (c[i] > t[i]) {
            // Ports to the right of their target get decreasing depths outside the box, the first
            // one the deepest. Example: band 12.5 and two such ports give -8.33, then -4.17. Ports
            // to the left of their target get increasing depths, and every depth stays under band.
            d = -band * (left - leftRank++) / (left + 1);
          } else if (c[i] < t[i]) {
            d = -band * (++right) / (rightCount + 1);
          }
          // A port already at its target needs no bends, so its stub keeps one point and is not
          // recorded.
          if (c[i] != t[i]) {
            stubs[i].add(at(side, t[i], d, line[side]));
            stubs[i].add(at(side, c[i], d, line[side]));
          }
          reattach(g, pts[i], stubs[i]);
        }
      }
      // Removing the corners drops the last box edges; the ports were removed in reattach.
      for (int i = 0; i < 4; i++) {
        g.removeNode(corners[i]);
      }
    }

    /**
     * Moves the edges at the port back to the vertex. They end at the first point of the stub,
     * on the border; the stub's bends, from the border outward, are added after unsimplifying.
     */
    private void reattach(LayoutGraph g, Node p, YList stub) {
      YPoint end = (YPoint) stub.first();
      // The loop runs over a copy because changeEdge moves edges off p during the loop.
      for (EdgeCursor ec = new EdgeList(p.edges()).edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Box edges are skipped; they disappear together with p and the corners.
        if (edges.contains(e)) {
          continue;
        }
        if (e.source() == p) {
          g.changeEdge(e, vertex, e.target());
          g.setSourcePointAbs(e, end);
        } else {
          g.changeEdge(e, e.source(), vertex);
          g.setTargetPointAbs(e, end);
        }
      }
      if (stub.size() > 1) {
        stubs.add(new Object[] {vertex, stub});
      }
      // Removing p also removes its remaining box edges.
      g.removeNode(p);
    }
  }

  /** A point along a box side at a depth inward from the side line, outward if negative. */
  private static YPoint at(int side, double along, double depth, double line) {
    // Side 0 is the top, 1 the right, 2 the bottom and 3 the left, matching the corner order. A
    // positive depth moves toward the box interior, with y growing downward.
    switch (side) {
      case 0:
        return new YPoint(along, line + depth);
      case 1:
        return new YPoint(line - depth, along);
      case 2:
        return new YPoint(along, line - depth);
      default:
        return new YPoint(line + depth, along);
    }
  }

  /** Sorts the nodes by the given keys, keeping both arrays parallel. */
  private static void sortBy(Node[] nodes, double[] keys) {
    // An insertion sort, which is stable, orders the few ports of one side.
    for (int i = 1; i < nodes.length; i++) {
      for (int j = i; j > 0 && keys[j - 1] > keys[j]; j--) {
        double k = keys[j];
        keys[j] = keys[j - 1];
        keys[j - 1] = k;
        Node n = nodes[j];
        nodes[j] = nodes[j - 1];
        nodes[j - 1] = n;
      }
    }
  }

  /**
   * Orders the out-edges of v by direction (clockwise on the screen) and sets their angles: the
   * turn from each edge back to its predecessor.
   */
  static void sortAndSetAngles(final ExtendedQOS shape, Node v) {
    v.sortOutEdges(new Comparator() {
      public int compare(Object o1, Object o2) {
        return shape.getDirection((Edge) o1).toInt() - shape.getDirection((Edge) o2).toInt();
      }
    });
    // The last out-edge is the predecessor of the first in the cyclic order.
    Edge last = null;
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      last = ec.edge();
    }
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Example: directions 0, 1 and 3 give angles 1, 1 and 2. A single out-edge gets 4, a full
      // turn, instead of 0.
      int a = (shape.getDirection(e).toInt() - shape.getDirection(last).toInt() + 4) % 4;
      shape.setAngle(e, a == 0 ? 4 : a);
      last = e;
    }
  }
}
