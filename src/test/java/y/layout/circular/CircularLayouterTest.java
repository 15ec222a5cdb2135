/*
 * Checks CircularLayouter and SingleCycleLayouter on graphs built from cycles that share nodes or
 * are joined by bridges. After each layout, circle finds the circle through a group's first three
 * node centers and asserts that the rest of the group lies on it. The tests then compare circle
 * centers and radii, neighbour gaps, angle order and pairwise node overlap for the compact,
 * isolated and single-cycle styles, fixed and automatic radius, and balloon edge lengths.
 */
package y.layout.circular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.layout.DefaultLayoutGraph;

public class CircularLayouterTest {

  /**
   * Helpers work on this graph; JUnit makes a new test instance per method, so each test starts
   * empty.
   */
  private DefaultLayoutGraph graph = new DefaultLayoutGraph();

  /**
   * n square nodes of side size, with edges i to i+1 and the last back to the first.
   */
  private Node[] cycle(int n, double size) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = graph.createNode();
      graph.setSize(v[i], size, size);
    }
    for (int i = 0; i < n; i++) {
      graph.createEdge(v[i], v[(i + 1) % n]);
    }
    return v;
  }

  /** Returns center and radius of the circle through the first three nodes, after checking
   * that all nodes lie on it. */
  private double[] circle(Node[] v) {
    // Coordinates are taken relative to v[0], and (ux, uy) is the circumcenter offset; for (0,0),
    // (2,0), (0,2) d is 8, ux and uy are 1 and r is the square root of 2.
    double ax = graph.getCenterX(v[0]), ay = graph.getCenterY(v[0]);
    double bx = graph.getCenterX(v[1]) - ax, by = graph.getCenterY(v[1]) - ay;
    double cx = graph.getCenterX(v[2]) - ax, cy = graph.getCenterY(v[2]) - ay;
    // d is zero when the first three centers are collinear, so the three must lie on a proper
    // circle.
    double d = 2 * (bx * cy - by * cx);
    double ux = (cy * (bx * bx + by * by) - by * (cx * cx + cy * cy)) / d;
    double uy = (bx * (cx * cx + cy * cy) - cx * (bx * bx + by * by)) / d;
    double r = Math.sqrt(ux * ux + uy * uy);
    for (int i = 3; i < v.length; i++) {
      assertEquals("node " + i + " off the circle", r, dist(ax + ux, ay + uy, v[i]), 1e-6);
    }
    // Returns center x, center y and radius.
    return new double[] {ax + ux, ay + uy, r};
  }

  private double dist(double x, double y, Node n) {
    return Math.sqrt((graph.getCenterX(n) - x) * (graph.getCenterX(n) - x)
        + (graph.getCenterY(n) - y) * (graph.getCenterY(n) - y));
  }

  private static Node[] join(Node[] a, Node[] b) {
    Node[] r = new Node[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  /**
   * Nodes are taken as squares of side size; two such boxes overlap exactly when their centers are
   * closer than size on both axes.
   */
  private void assertNoOverlaps(double size) {
    Node[] n = graph.getNodeArray();
    for (int i = 0; i < n.length; i++) {
      for (int j = i + 1; j < n.length; j++) {
        assertFalse(Math.abs(graph.getCenterX(n[i]) - graph.getCenterX(n[j])) < size
            && Math.abs(graph.getCenterY(n[i]) - graph.getCenterY(n[j])) < size);
      }
    }
  }

  @Test
  public void eachStylePutsTheComponentsOfTwoBridgedCyclesOnCircles() {
    Node[] a = cycle(5, 30);
    Node[] b = cycle(4, 30);
    // The bridge makes a[0] and b[0] cut nodes between the two cycles.
    graph.createEdge(a[0], b[0]);
    byte[] styles = {CircularLayouter.BCC_COMPACT, CircularLayouter.BCC_ISOLATED};
    for (int s = 0; s < styles.length; s++) {
      CircularLayouter cl = new CircularLayouter();
      cl.setLayoutStyle(styles[s]);
      cl.doLayout(graph);
      double[] ca = circle(a);
      double[] cb = circle(b);
      // the circles keep apart, and the ends of the bridge face each other
      assertTrue(Math.hypot(ca[0] - cb[0], ca[1] - cb[1]) > ca[2] + cb[2] + 30);
      // a[0], the bridge end, lies nearer b's center than a[2] does; the next line checks the same
      // from b's side.
      assertTrue(dist(cb[0], cb[1], a[0]) < dist(cb[0], cb[1], a[2]));
      assertTrue(dist(ca[0], ca[1], b[0]) < dist(ca[0], ca[1], b[2]));
      assertNoOverlaps(30);
      // 5 + 4 cycle edges plus the bridge: the layout adds or removes none.
      assertEquals(10, graph.edgeCount());
    }
    CircularLayouter cl = new CircularLayouter();
    cl.setLayoutStyle(CircularLayouter.SINGLE_CYCLE);
    cl.doLayout(graph);
    // The single-cycle style puts all nine nodes on one circle.
    circle(join(a, b));
    assertNoOverlaps(30);
  }

  @Test
  public void fixedRadiusIsKeptWhenAutomaticRadiusIsOff() {
    Node[] a = cycle(5, 30);
    Node[] b = cycle(4, 30);
    graph.createEdge(a[0], b[0]);
    // Runs the styles 0, 1 and 2, among them SINGLE_CYCLE.
    for (byte style = 0; style <= 2; style++) {
      CircularLayouter cl = new CircularLayouter();
      cl.setLayoutStyle(style);
      cl.getSingleCycleLayouter().setAutomaticRadius(false);
      cl.getSingleCycleLayouter().setFixedRadius(150);
      cl.doLayout(graph);
      if (style == CircularLayouter.SINGLE_CYCLE) {
        assertEquals(150, circle(join(a, b))[2], 1e-6);
      } else {
        assertEquals(150, circle(a)[2], 1e-6);
        assertEquals(150, circle(b)[2], 1e-6);
      }
    }
  }

  @Test
  public void automaticRadiusKeepsTheMinimalDistanceBetweenNeighbours() {
    Node[] v = cycle(6, 20);
    graph.setSize(v[2], 80, 60);
    SingleCycleLayouter scl = new SingleCycleLayouter();
    scl.setMinimalNodeDistance(15);
    scl.doLayout(graph);
    double closest = Double.MAX_VALUE;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Center distance minus both node radii is the free gap along each edge.
      double gap = Math.hypot(graph.getCenterX(e.source()) - graph.getCenterX(e.target()),
          graph.getCenterY(e.source()) - graph.getCenterY(e.target()))
          - SingleCycleLayouter.nodeRadius(graph, e.source())
          - SingleCycleLayouter.nodeRadius(graph, e.target());
      assertTrue(gap >= 15 - 1e-6);
      closest = Math.min(closest, gap);
    }
    // and the radius is no larger than that needs
    assertEquals(15, closest, 1e-6);
  }

  @Test
  public void singleCycleOrderAvoidsCrossings() {
    // a hexagon with the chords 0-2, 0-3 and 3-5, its nodes created out of order
    Node[] v = new Node[6];
    // Node v[order[i]] is created i-th, so graph order differs from index order.
    int[] order = {3, 0, 5, 1, 4, 2};
    for (int i = 0; i < 6; i++) {
      v[order[i]] = graph.createNode();
      graph.setSize(v[order[i]], 30, 30);
    }
    int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 0}, {0, 2}, {0, 3}, {3, 5}};
    // Edges are created last to first, so graph order does not follow the cycle either.
    for (int i = edges.length - 1; i >= 0; i--) {
      graph.createEdge(v[edges[i][0]], v[edges[i][1]]);
    }
    new SingleCycleLayouter().doLayout(graph);
    // On a circle two chords cross exactly when their ends interleave in angle order.
    Edge[] es = (Edge[]) graph.getEdgeList().toArray(new Edge[0]);
    for (int i = 0; i < es.length; i++) {
      for (int j = i + 1; j < es.length; j++) {
        double s1 = angle(es[i].source()), t1 = angle(es[i].target());
        double lo = Math.min(s1, t1), hi = Math.max(s1, t1);
        Node[] other = {es[j].source(), es[j].target()};
        // Chords sharing an end cannot cross inside the circle, so those pairs are skipped.
        if (other[0] == es[i].source() || other[0] == es[i].target()
            || other[1] == es[i].source() || other[1] == es[i].target()) {
          continue;
        }
        boolean in0 = angle(other[0]) > lo && angle(other[0]) < hi;
        boolean in1 = angle(other[1]) > lo && angle(other[1]) < hi;
        // Ends both inside or both outside (lo, hi) mean no crossing; one each means a crossing.
        assertEquals(es[i] + " crosses " + es[j], in0, in1);
      }
    }
  }

  private double angle(Node n) {
    return Math.atan2(graph.getCenterY(n), graph.getCenterX(n));
  }

  @Test
  public void compactStyleSharesCutNodesAndIsolatedStyleDoesNot() {
    Node[] a = cycle(4, 30);
    // cut lies on both the 4-cycle and the triangle, so it belongs to two biconnected components.
    Node cut = a[0];
    // a triangle that shares the node cut with the cycle a
    Node[] b = {cut, graph.createNode(), graph.createNode()};
    graph.setSize(b[1], 30, 30);
    graph.setSize(b[2], 30, 30);
    graph.createEdge(cut, b[1]);
    graph.createEdge(b[1], b[2]);
    graph.createEdge(b[2], cut);

    CircularLayouter cl = new CircularLayouter();
    cl.setMaximalDeviationAngle(10);
    cl.doLayout(graph);
    double[] ca = circle(a);
    double[] cb = circle(b);
    // the child circle lies beyond the cut node, at most 5 degrees off the outward direction
    double out = Math.atan2(graph.getCenterY(cut) - ca[1], graph.getCenterX(cut) - ca[0]);
    double dir = Math.atan2(cb[1] - graph.getCenterY(cut), cb[0] - graph.getCenterX(cut));
    // IEEEremainder folds the difference into -pi to pi, so angles either side of the wrap compare
    // correctly.
    assertTrue(Math.abs(Math.IEEEremainder(dir - out, 2 * Math.PI)) <= Math.toRadians(5) + 1e-9);
    assertNoOverlaps(30);

    cl.setLayoutStyle(CircularLayouter.BCC_ISOLATED);
    cl.doLayout(graph);
    ca = circle(a);
    // b's other two nodes lie on a circle of their own, which the cut node stays off
    double cx = (graph.getCenterX(b[1]) + graph.getCenterX(b[2])) / 2;
    double cy = (graph.getCenterY(b[1]) + graph.getCenterY(b[2])) / 2;
    // The cut node must be more than 30 farther from that midpoint than b[1] is.
    assertTrue(dist(cx, cy, cut) > dist(cx, cy, b[1]) + 30);
    // b[1] lies off a's circle by more than 30.
    assertTrue(dist(ca[0], ca[1], b[1]) > ca[2] + 30);
    assertNoOverlaps(30);
  }

  @Test
  public void compactCirclesLeaveRoomForTheCirclesOnTheirCutNodes() {
    // Six petal cycles of seven nodes each hang off the nodes of a hexagon, 42 nodes in all.
    Node[] center = cycle(6, 30);
    Node[][] petals = new Node[6][];
    for (int i = 0; i < 6; i++) {
      // a 7-cycle through center[i]
      petals[i] = new Node[7];
      petals[i][0] = center[i];
      for (int j = 1; j < 7; j++) {
        petals[i][j] = graph.createNode();
        graph.setSize(petals[i][j], 30, 30);
        graph.createEdge(petals[i][j - 1], petals[i][j]);
      }
      graph.createEdge(petals[i][6], center[i]);
    }
    new CircularLayouter().doLayout(graph);
    circle(center);
    for (int i = 0; i < 6; i++) {
      circle(petals[i]);
    }
    assertNoOverlaps(30);
  }

  @Test
  public void componentsAreJoinedOnlyForTheLayout() {
    Node[] a = cycle(4, 30);
    // Three components: a 4-cycle, a triangle and the lone node.
    Node[] b = cycle(3, 30);
    Node lone = graph.createNode();
    graph.setSize(lone, 30, 30);
    CircularLayouter cl = new CircularLayouter();
    cl.setComponentLayouterEnabled(false);
    cl.setLayoutStyle(CircularLayouter.BCC_ISOLATED);
    cl.doLayout(graph);
    // Only the 4 + 3 cycle edges are left after the layout.
    assertEquals(7, graph.edgeCount());
    circle(a);
    circle(b);
    assertNoOverlaps(30);
  }

  /**
   * The test fails if it runs longer than 10 seconds.
   */
  @Test(timeout = 10000)
  public void compactCirclesOnOneCutNodeDoNotOverlap() {
    // Each case hangs triangles[c] triangles on p[0], laid out with the balloon edge length
    // edgeLength[c].
    int[] triangles = {3, 3, 4};
    int[] edgeLength = {40, 200, 40};
    for (int c = 0; c < triangles.length; c++) {
      // Each case starts from an empty graph.
      graph.clear();
      Node[] p = cycle(5, 30);
      for (int i = 0; i < triangles[c]; i++) {
        Node a = graph.createNode();
        Node b = graph.createNode();
        graph.setSize(a, 30, 30);
        graph.setSize(b, 30, 30);
        // Each triangle runs p[0], a, b and back, so all of them share the one cut node p[0].
        graph.createEdge(p[0], a);
        graph.createEdge(a, b);
        graph.createEdge(b, p[0]);
      }
      CircularLayouter cl = new CircularLayouter();
      cl.getBalloonLayouter().setMinimalEdgeLength(edgeLength[c]);
      cl.doLayout(graph);
      assertNoOverlaps(30);
    }
  }
}
