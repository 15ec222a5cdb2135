/*
 * Tests the sweep that splits segments at every crossing into a graph. Each test hands a list of
 * segments in some kernel to intersect. The resulting nodes carry points in the points map, and
 * each edge carries, in the segs map, the input segment it is a piece of. check then compares that
 * graph with the segments. The fields graph, points and segs are replaced by each run and read by
 * nodeAt and the assertions, so nodeAt only means something after run, or after a test fills them
 * itself. The event handler logs each crossing as the point's text, a slash and the number of
 * segments through it, in the order the sweep reports them.
 */
package y.geom.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.kernel.GenericPolygon;
import y.geom.kernel.Kernel;
import y.geom.kernel.RationalKernel;
import y.geom.kernel.YKernel;
import y.layout.planar.FaceCursor;
import y.layout.planar.SimplePlanarInformation;

public class SweepLineSegmentIntersectionTest {
  /**
   * Keeps the given order of the end points, which the direction assertions rely on.
   */
  private static LineSegment seg(double x1, double y1, double x2, double y2) {
    return new LineSegment(new YPoint(x1, y1), new YPoint(x2, y2));
  }

  /**
   * Never cleared, so a test that calls run twice sees the reports of both runs.
   */
  private final List reported = new ArrayList();
  private Graph graph;
  private NodeMap points;
  private EdgeMap segs;

  /**
   * Starts from a new graph and maps each time, so results of an earlier run are dropped. A graph
   * that does not match the segments makes check throw IllegalStateException, as the tests below
   * expect.
   */
  private void run(Kernel k, List segments) {
    graph = new Graph();
    points = graph.createNodeMap();
    segs = graph.createEdgeMap();
    SweepLineSegmentIntersection sweep = new SweepLineSegmentIntersection();
    sweep.setEventHandler(new SweepLineSegmentIntersection.EventHandler() {
      // The text comes from the point's toString, so YPoint(1, 1) met by two segments is logged as
      // "X: 1 Y: 1/2".
      public void handleIntersection(Object point, Collection through) {
        reported.add(point + "/" + through.size());
      }
    });
    sweep.intersect(k, segments, graph, points, segs);
    sweep.check(k, segments, graph, points, segs, false);
  }

  /**
   * Linear scan by equals that returns the first matching node. It gives null when no node has the
   * point, so callers only look up points they know are there.
   */
  private Node nodeAt(YPoint p) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (p.equals(points.get(nc.node()))) return nc.node();
    }
    return null;
  }

  @Test
  public void findsEveryCrossingOfTheSegments() {
    // a and b cross at (2,2), c meets a at (1,1) and b at (3,1), and d at x = 6 meets nothing.
    LineSegment a = seg(0, 0, 4, 4), b = seg(0, 4, 4, 0), c = seg(0, 1, 4, 1), d = seg(6, 0, 6, 2);
    run(YKernel.getYKernel(), Arrays.asList(new Object[]{a, b, c, d}));
    // 8 end points and the crossings (1,1), (2,2), (3,1); a, b and c are cut into 3 pieces each
    assertEquals(11, graph.nodeCount());
    // 3 pieces each for a, b and c, plus d unsplit: 3 + 3 + 3 + 1 = 10.
    assertEquals(10, graph.edgeCount());
    assertEquals(Arrays.asList(new String[]{"X: 1 Y: 1/2", "X: 2 Y: 2/2", "X: 3 Y: 1/2"}), reported);
    Node cross = nodeAt(new YPoint(2, 2));
    // Two pieces of a and two of b meet at the middle crossing.
    assertEquals(4, cross.degree());
    // each piece leads in the direction of its segment
    for (EdgeCursor ec = cross.inEdges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // a runs from (0,0), so its piece into (2,2) starts at the crossing (1,1). b runs from (0,4)
      // and has no crossing before (2,2), so its piece starts at its own end.
      assertTrue(segs.get(e) == a ? points.get(e.source()).equals(new YPoint(1, 1))
                                  : points.get(e.source()).equals(new YPoint(0, 4)));
    }
  }

  @Test
  public void overlapsAndTouchingEndsGiveSharedPieces() {
    // e and f overlap on [1,2]; g starts on e's inner point (1,0); h is trivial
    LineSegment e = seg(0, 0, 2, 0), f = seg(3, 0, 1, 0), g = seg(1, 0, 1, 5), h = seg(9, 9, 9, 9);
    // f runs backwards, from 3 to 1, so the overlap must be found whatever the direction of the
    // end points.
    run(YKernel.getYKernel(), Arrays.asList(new Object[]{e, f, g, h}));
    // Points (0,0), (1,0), (2,0), (3,0), (1,5) and (9,9): the trivial segment h still gets a node
    // but no edge.
    assertEquals(6, graph.nodeCount());
    // pieces 0-1, 1-2 (once, for e), 2-3 and g
    assertEquals(4, graph.edgeCount());
    // The single edge for the overlap runs from (1,0) to (2,0), along e rather than f, and is
    // mapped to e.
    Edge shared = nodeAt(new YPoint(1, 0)).getEdgeTo(nodeAt(new YPoint(2, 0)));
    assertTrue(shared != null && segs.get(shared) == e);
    // (1,0) lies on e, f and g; (2,0) lies on e and f. h adds no report.
    assertEquals(Arrays.asList(new String[]{"X: 1 Y: 0/3", "X: 2 Y: 0/2"}), reported);
  }

  @Test
  public void exactKernelFindsCrossingsThatDoublesMiss() {
    // Three segments through (1/3, 1/3), a point that doubles cannot hold.
    RationalKernel k = RationalKernel.getRationalKernel();
    List segments = new ArrayList();
    // y = x, y = 1 - 2x and y = 0.5 - 0.5x all give x = 1/3 when set equal pairwise.
    segments.add(k.createSegment(k.createPoint(0, 0), k.createPoint(1, 1)));
    segments.add(k.createSegment(k.createPoint(0, 1), k.createPoint(1, -1)));
    segments.add(k.createSegment(k.createPoint(0, 0.5), k.createPoint(1, 0)));
    run(k, segments);
    // 6 end points plus the one shared crossing; each segment is cut into 2 pieces.
    assertEquals(7, graph.nodeCount());
    assertEquals(6, graph.edgeCount());
    assertEquals(1, reported.size());
    // One crossing through all three segments, not three pairwise ones.
    assertTrue(((String) reported.get(0)).endsWith("/3"));
    // in doubles, the crossings round off the segments, which check finds
    try {
      // reported still holds the entry of the rational run, which no longer matters here.
      run(YKernel.getYKernel(), Arrays.asList(new Object[]{seg(0, 0, 1, 1), seg(0, 1, 1, -1), seg(0, 0.5, 1, 0)}));
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void planarEmbeddingHasTheOuterFaceCounterclockwise() {
    RationalKernel k = RationalKernel.getRationalKernel();
    Object[] c = {k.createPoint(0, 0), k.createPoint(2, 0), k.createPoint(2, 2), k.createPoint(0, 2)};
    List segments = new ArrayList();
    // The four sides of the square with corners (0,0), (2,0), (2,2), (0,2), followed by its two
    // diagonals, which cross at (1,1).
    for (int i = 0; i < 4; i++) segments.add(k.createSegment(c[i], c[(i + 1) % 4]));
    segments.add(k.createSegment(c[0], c[2]));
    segments.add(k.createSegment(c[3], c[1]));
    graph = new Graph();
    points = graph.createNodeMap();
    segs = graph.createEdgeMap();
    SimplePlanarInformation pinfo = new SimplePlanarInformation(graph);
    SweepLineSegmentIntersection sweep = new SweepLineSegmentIntersection();
    sweep.intersect(k, segments, pinfo, points, segs);
    sweep.check(k, segments, graph, points, segs, true);
    assertEquals(5, graph.nodeCount());
    // 4 sides plus 4 diagonal pieces make 8 pieces, and 16 edges is twice that, one edge per
    // direction of each piece.
    assertEquals(16, graph.edgeCount());
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Corners have out-degree 3 (two sides and one diagonal), so only the crossing (1,1) has 4.
      if (nc.node().outDegree() == 4) {
        // at the crossing, opposite out-edges are pieces of one diagonal
        Edge[] out = new Edge[4];
        int i = 0;
        for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) out[i++] = ec.edge();
        // The check assumes outEdges lists the edges in the cyclic order of the embedding.
        assertTrue(segs.get(out[0]) == segs.get(out[2]) && segs.get(out[1]) == segs.get(out[3]));
        assertTrue(segs.get(out[0]) != segs.get(out[1]));
      }
    }
    pinfo.calcFaces();
    int faces = 0, outer = 0;
    for (FaceCursor fc = pinfo.faces(); fc.ok(); fc.next(), faces++) {
      List pts = new ArrayList();
      for (EdgeCursor ec = fc.face().edges(); ec.ok(); ec.next()) pts.add(points.get(ec.edge().source()));
      // GenericPolygon gives orientation 0 for a counterclockwise list, as KernelTest shows for a,
      // b, c. Only the outer face lists all four corners; the inner faces are triangles.
      if (new GenericPolygon(pts.toArray(), true, k).orientation() == 0) {
        outer++;
        assertEquals(4, pts.size());
      }
    }
    // The two diagonals cut the square into 4 triangles, and the outer face makes 5.
    assertEquals(5, faces);
    assertEquals(1, outer);
  }

  @Test
  public void checkRejectsCrossingEdges() {
    Kernel k = YKernel.getYKernel();
    LineSegment a = seg(0, 0, 2, 2), b = seg(0, 2, 2, 0);
    graph = new Graph();
    points = graph.createNodeMap();
    segs = graph.createEdgeMap();
    Node[] v = new Node[4];
    // Each diagonal becomes a single edge with no node at the crossing (1,1), which check must
    // reject.
    for (int i = 0; i < 4; i++) v[i] = graph.createNode();
    points.set(v[0], a.getFirstEndPoint());
    points.set(v[1], a.getSecondEndPoint());
    points.set(v[2], b.getFirstEndPoint());
    points.set(v[3], b.getSecondEndPoint());
    segs.set(graph.createEdge(v[0], v[1]), a);
    segs.set(graph.createEdge(v[2], v[3]), b);
    try {
      new SweepLineSegmentIntersection().check(k, Arrays.asList(new Object[]{a, b}), graph, points, segs, false);
      fail();
    } catch (IllegalStateException expected) {
    }
  }
}
