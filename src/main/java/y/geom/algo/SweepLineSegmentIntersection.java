/*
 * Both intersect methods run arrange, which works on parallel arrays indexed by input position. It
 * sweeps in lower-end order, collecting every cut point of each segment. A point-ordered TreeMap
 * then turns pc-equal points into one node each. Finally a walk along each segment links
 * consecutive distinct nodes, with one edge per unordered node pair. The planar variant then adds
 * a reverse for each edge and sorts every node's out-list by angle. check verifies such a result
 * on its own, and eventHandler is the only state kept between calls.
 */
package y.geom.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.kernel.Kernel;
import y.layout.planar.SimplePlanarInformation;

/**
 * Computes the arrangement of a set of segments with a plane sweep.
 * The segments are swept in the point order of the kernel, from their lower end point on.
 * A segment is tested against every segment that the sweep line still cuts, so each pair of
 * segments that meet is found. Every segment is then cut at all points where it meets another
 * one.
 * <p>
 * The result is stored in a graph: one node for each end point and each point where segments
 * meet (the node map holds the kernel point), and one edge for each piece of a segment between
 * two such points (the edge map holds the segment the piece belongs to). Pieces that overlapping
 * segments share give one edge only, which belongs to the first of these segments.
 * An edge leads in the direction of its segment.
 * </p>
 * <p>
 * Stored in a {@link SimplePlanarInformation}, every edge also gets its reverse edge, and the
 * out-edges of each node are ordered counterclockwise in the sense of the kernel (as its left
 * turns; on a screen with the y axis pointing down this is clockwise). The faces of this
 * embedding run clockwise around the bounded regions and counterclockwise around the unbounded
 * one, see {@link y.geom.kernel.GenericPolygon#orientation()}: each face lies to the right of
 * its edges in the sense of the kernel, as the orthogonal layouts expect.
 * </p>
 */
public class SweepLineSegmentIntersection {
  /**
   * Null means arrange skips reporting; the handler stays set across calls.
   */
  private EventHandler eventHandler;

  /**
   * Is told about the points where segments meet.
   */
  public interface EventHandler {
    /**
     * Called once for each point that lies on two or more of the segments, in the point
     * order of the kernel.
     * @param point the kernel point
     * @param segments the segments through this point, in input order
     */
    void handleIntersection(Object point, Collection segments);
  }

  public SweepLineSegmentIntersection() {
  }

  /**
   * Sets the handler that is told about the intersections found; null for none.
   */
  public void setEventHandler(EventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  /**
   * Computes the arrangement of the given kernel segments and stores it in the given graph.
   * @param kernel the kernel of the segments
   * @param segments the segments
   * @param graph the graph that receives the nodes and edges
   * @param pointMap receives the kernel point of each new node
   * @param segMap receives the segment of each new edge
   */
  public void intersect(Kernel kernel, Collection segments, Graph graph, NodeMap pointMap, EdgeMap segMap) {
    // The node list is only needed for the angular sort of the planar variant, so a fresh one is
    // discarded here.
    arrange(kernel, segments, graph, pointMap, segMap, new ArrayList());
  }

  /**
   * Computes the arrangement of the given kernel segments and stores it as the planar embedding
   * of the graph of <code>pinfo</code>. Each piece of a segment gives an edge and its reverse
   * edge, which is marked inserted; both map to the segment.
   * @param kernel the kernel of the segments
   * @param segments the segments
   * @param pinfo the embedding that receives the nodes and edges
   * @param pointMap receives the kernel point of each new node
   * @param segMap receives the segment of each new edge
   */
  public void intersect(final Kernel kernel, Collection segments, SimplePlanarInformation pinfo,
                        final NodeMap pointMap, EdgeMap segMap) {
    List nodes = new ArrayList();
    List edges = arrange(kernel, segments, pinfo.getGraph(), pointMap, segMap, nodes);
    // Only the pieces returned by arrange are walked, so the reverses created here are not
    // reversed again; each reverse maps to the same segment.
    for (Iterator it = edges.iterator(); it.hasNext();) {
      Edge e = (Edge) it.next();
      segMap.set(pinfo.createReverse(e), segMap.get(e));
    }
    final Comparator xc = kernel.getPointXComparator();
    final Comparator yc = kernel.getPointYComparator();
    // Only nodes made by this call are sorted, and their out-lists now hold both forward pieces
    // and reverses.
    for (Iterator it = nodes.iterator(); it.hasNext();) {
      Node v = (Node) it.next();
      final Object p = pointMap.get(v);
      // Orders out-edges by the direction from p to the target, counterclockwise from the positive
      // x axis. For p = (0,0), targets (1,0) and (0,1) fall in half 0 and targets (-1,0) and
      // (0,-1) in half 1, giving that order.
      Comparator counterclockwise = new Comparator() {
        // 0 for directions in [0, pi), 1 for [pi, 2*pi), counted counterclockwise from the x axis
        private int half(Object q) {
          int dy = yc.compare(q, p);
          // A direction along the positive x axis counts to half 0 and one along the negative x
          // axis to half 1, so every direction has exactly one half.
          return dy > 0 || dy == 0 && xc.compare(q, p) > 0 ? 0 : 1;
        }

        public int compare(Object o1, Object o2) {
          Object q1 = pointMap.get(((Edge) o1).target());
          Object q2 = pointMap.get(((Edge) o2).target());
          int h1 = half(q1);
          int h2 = half(q2);
          if (h1 != h2) {
            return h1 - h2;
          }
          // Within one half, two directions are less than pi apart, so the turn from q1 to q2
          // decides: a left turn, which is positive, puts q1 first.
          return -kernel.orientation(p, q1, q2);
        }
      };
      v.sortOutEdges(counterclockwise);
    }
  }

  /**
   * Cuts the segments at their intersections and creates the nodes and edges of the
   * arrangement. Returns the new edges.
   */
  private List arrange(Kernel k, Collection segments, Graph graph, NodeMap pointMap, EdgeMap segMap, List nodes) {
    final Object[] segs = segments.toArray();
    final Comparator pc = k.getPointComparator();
    int n = segs.length;
    final Object[] low = new Object[n];
    final Object[] high = new Object[n];
    List[] on = new List[n];
    for (int i = 0; i < n; i++) {
      Object s = k.getSegmentSource(segs[i]);
      Object t = k.getSegmentTarget(segs[i]);
      // low and high are the ends in pc order. on[i] starts as source then target, and later steps
      // read position 0 as the source.
      boolean forward = pc.compare(s, t) <= 0;
      low[i] = forward ? s : t;
      high[i] = forward ? t : s;
      on[i] = new ArrayList();
      on[i].add(s);
      on[i].add(t);
    }

    // sweep: segments enter at their lower end point and leave after their higher one
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      order[i] = new Integer(i);
    }
    // Sorting by lower end gives the order in which segments enter the sweep; the stable sort
    // keeps input order for ties.
    Arrays.sort(order, new Comparator() {
      public int compare(Object o1, Object o2) {
        return pc.compare(low[((Integer) o1).intValue()], low[((Integer) o2).intValue()]);
      }
    });
    // Indices of the segments whose higher end the sweep has not yet passed.
    List active = new ArrayList();
    for (int oi = 0; oi < n; oi++) {
      int i = order[oi].intValue();
      for (Iterator it = active.iterator(); it.hasNext();) {
        int j = ((Integer) it.next()).intValue();
        // All points of a segment lie between its end points in point order.
        if (pc.compare(high[j], low[i]) < 0) {
          // Segments enter in increasing low order, so a segment that ends before low[i] can meet
          // neither i nor any later segment. A higher end equal to low[i] keeps j, so segments
          // touching at an end point are still tested.
          it.remove();
        } else {
          // Each pair is tested once, when the later-entering segment arrives.
          intersectPair(k, segs, on, i, j);
        }
      }
      active.add(order[oi]);
    }

    // one node per distinct point; end points are entered first so that they represent
    // the points that intersections hit again
    TreeMap pointToNode = new TreeMap(pc);
    // TreeMap.put with a pc-equal key keeps the stored key and replaces only the value, so the
    // first object entered for a point stays its representative.
    for (int i = 0; i < n; i++) {
      pointToNode.put(on[i].get(0), null);
      pointToNode.put(on[i].get(1), null);
    }
    for (int i = 0; i < n; i++) {
      for (Iterator it = on[i].iterator(); it.hasNext();) {
        Object p = it.next();
        if (!pointToNode.containsKey(p)) {
          pointToNode.put(p, null);
        }
      }
    }
    Map nodeSegments = new TreeMap(pc);
    // Nodes are created in ascending pc order of their points, and pointMap gets the
    // representative object, not the cut-point objects that map to it.
    for (Iterator it = pointToNode.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Node v = graph.createNode();
      nodes.add(v);
      pointMap.set(v, entry.getKey());
      entry.setValue(v);
      nodeSegments.put(entry.getKey(), new ArrayList());
    }

    List edges = new ArrayList();
    Set pieces = new HashSet();
    for (int i = 0; i < n; i++) {
      List pts = on[i];
      Object source = pts.get(0);
      // Sorting puts the points in pc order along the segment. If the source is not first after
      // that, the target came first, and reversing makes the walk run from source to target, the
      // direction the edges take.
      Collections.sort(pts, pc);
      if (pc.compare(pts.get(0), source) != 0) {
        Collections.reverse(pts);
      }
      Node last = null;
      for (Iterator it = pts.iterator(); it.hasNext();) {
        Object p = it.next();
        Node v = (Node) pointToNode.get(p);
        // Repeated points, such as one crossing found with several segments, map to the same node
        // and are skipped. This means no self-loops and each segment listed once per point; a
        // zero-length segment yields one node and no edge.
        if (v == last) {
          continue;
        }
        List through = (List) nodeSegments.get(p);
        through.add(segs[i]);
        if (last != null) {
          // The key ignores direction, so pieces shared by overlapping segments, in either
          // direction, give one edge. That edge is owned by the segment with the lowest input
          // position, which also fixes its direction.
          List key = last.index() < v.index() ? Arrays.asList(new Object[]{last, v}) : Arrays.asList(new Object[]{v, last});
          if (pieces.add(key)) {
            Edge e = graph.createEdge(last, v);
            segMap.set(e, segs[i]);
            edges.add(e);
          }
        }
        last = v;
      }
    }

    // Reported only after the graph is built, in pc order of points; shared end points count too,
    // and segment lists are in input order because segments were walked by ascending i.
    if (eventHandler != null) {
      for (Iterator it = nodeSegments.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        List through = (List) entry.getValue();
        if (through.size() > 1) {
          eventHandler.handleIntersection(entry.getKey(), through);
        }
      }
    }
    return edges;
  }

  /**
   * Records the points where segments i and j meet on both of them.
   */
  private static void intersectPair(Kernel k, Object[] segs, List[] on, int i, int j) {
    Object si = segs[i];
    Object sj = segs[j];
    // Non-trivial segments with both ends of sj at orientation 0 to si are collinear; all other
    // pairs, including any with a trivial segment, take the single-point path below.
    if (!k.isSegmentTrivial(si) && !k.isSegmentTrivial(sj)
        && k.orientation(si, k.getSegmentSource(sj)) == 0 && k.orientation(si, k.getSegmentTarget(sj)) == 0) {
      // collinear segments may share a whole piece: each end point on the other segment cuts it
      addEndsOn(k, sj, si, on[i]);
      // Example: si from (0,0) to (4,0) and sj from (2,0) to (6,0) give on[i] the point (2,0) and
      // on[j] the point (4,0), and the shared piece (2,0)-(4,0) later becomes one edge. Collinear
      // but disjoint segments add nothing.
      addEndsOn(k, si, sj, on[j]);
    } else {
      Object p = k.getSegmentIntersection(si, sj);
      if (p != null) {
        on[i].add(p);
        on[j].add(p);
      }
    }
  }

  private static void addEndsOn(Kernel k, Object from, Object seg, List points) {
    Object s = k.getSegmentSource(from);
    Object t = k.getSegmentTarget(from);
    if (k.getSegmentContainsPoint(seg, s)) {
      points.add(s);
    }
    if (k.getSegmentContainsPoint(seg, t)) {
      points.add(t);
    }
  }

  /**
   * Checks an arrangement made by <code>intersect</code> and throws an
   * <code>IllegalStateException</code> that names the first fault found.
   * The points of the nodes must differ, each edge must be a piece of its segment between two
   * different points, two edges may meet only in a common end node, and every end point of a
   * segment must be a node. If <code>planar</code> is set, every edge must have a reverse edge.
   */
  public void check(Kernel k, Collection segments, Graph graph, NodeMap pointMap, EdgeMap segMap, boolean planar) {
    Comparator pc = k.getPointComparator();
    TreeMap points = new TreeMap(pc);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (points.put(pointMap.get(nc.node()), nc.node()) != null) {
        throw new IllegalStateException("two nodes at " + pointMap.get(nc.node()));
      }
    }
    // Edges are copied into an array for the pairwise test, which is quadratic in the edge count.
    Edge[] edges = new Edge[graph.edgeCount()];
    int m = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      edges[m++] = ec.edge();
    }
    Object[] pieces = new Object[edges.length];
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      Object s = pointMap.get(e.source());
      Object t = pointMap.get(e.target());
      Object seg = segMap.get(e);
      if (pc.compare(s, t) == 0 || seg == null
          || !k.getSegmentContainsPoint(seg, s) || !k.getSegmentContainsPoint(seg, t)) {
        throw new IllegalStateException("edge " + e + " is no piece of its segment " + seg);
      }
      if (planar && e.target().getEdgeTo(e.source()) == null) {
        throw new IllegalStateException("edge " + e + " has no reverse edge");
      }
      // Pieces are rebuilt from node points, so the pairwise test compares the actual pieces
      // rather than whole segments.
      pieces[i] = k.createSegment(s, t);
    }
    for (int i = 0; i < edges.length; i++) {
      for (int j = i + 1; j < edges.length; j++) {
        Edge a = edges[i];
        Edge b = edges[j];
        // An edge and its reverse share their whole piece, so the pair is skipped.
        if (a.source() == b.target() && a.target() == b.source()) {
          continue; // reverse edges
        }
        boolean meet;
        // With a common end node the pieces touch there anyway. Only two edges in the same
        // direction, or an end of one piece reported by getSegmentContainsPointInternal on the
        // other, count as meeting.
        if (a.source() == b.source() || a.source() == b.target() || a.target() == b.source() || a.target() == b.target()) {
          // a common end node: the pieces must not overlap
          meet = a.source() == b.source() && a.target() == b.target()
              || k.getSegmentContainsPointInternal(pieces[i], k.getSegmentSource(pieces[j]))
              || k.getSegmentContainsPointInternal(pieces[i], k.getSegmentTarget(pieces[j]))
              || k.getSegmentContainsPointInternal(pieces[j], k.getSegmentSource(pieces[i]))
              || k.getSegmentContainsPointInternal(pieces[j], k.getSegmentTarget(pieces[i]));
        } else {
          meet = k.getSegmentIntersection(pieces[i], pieces[j]) != null;
        }
        if (meet) {
          throw new IllegalStateException("edges " + a + " and " + b + " meet outside a common end node");
        }
      }
    }
    for (Iterator it = segments.iterator(); it.hasNext();) {
      Object seg = it.next();
      if (!points.containsKey(k.getSegmentSource(seg)) || !points.containsKey(k.getSegmentTarget(seg))) {
        throw new IllegalStateException("an end point of " + seg + " is no node");
      }
    }
  }
}
