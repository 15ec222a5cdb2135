/*
 * Checks OrganicLayouter on small graphs built in one shared DefaultLayoutGraph, which some tests
 * replace with a fresh graph between layouts. The helpers place nodes at repeatable start centers,
 * wire rings, triangles, trees and grids, and read the centers back. After doLayout, the
 * assertions compare distances, overlaps, movement and run time. Most tests switch on
 * deterministic mode so that exact results can be compared.
 */
package y.layout.organic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;
import y.layout.tree.BalloonLayouter;
import y.util.DataProviderAdapter;

public class OrganicLayouterTest {

  /**
   * Every helper works on this field, so assigning a new graph redirects all later helper calls,
   * while node arrays taken earlier still belong to the old graph.
   */
  private DefaultLayoutGraph graph = new DefaultLayoutGraph();

  /**
   * Start centers come from modular steps, so every run starts the same without randomness; node
   * 3, for example, starts at (111 % 100, 159 % 90) = (11, 69).
   */
  private Node[] nodes(int n, double size) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = graph.createNode();
      graph.setSize(v[i], size, size);
      graph.setCenter(v[i], 37 * i % 100, 53 * i % 90);
    }
    return v;
  }

  private Node[] ring(int n) {
    Node[] v = nodes(n, 30);
    for (int i = 0; i < n; i++) {
      graph.createEdge(v[i], v[(i + 1) % n]);
    }
    return v;
  }

  /**
   * t takes the values 0 and 3, giving triangles v0-v1-v2 and v3-v4-v5, which the extra edge v0-v3
   * then joins.
   */
  private Node[] twoTriangles() {
    Node[] v = nodes(6, 30);
    for (int t = 0; t < 6; t += 3) {
      graph.createEdge(v[t], v[t + 1]);
      graph.createEdge(v[t + 1], v[t + 2]);
      graph.createEdge(v[t + 2], v[t]);
    }
    graph.createEdge(v[0], v[3]);
    return v;
  }

  /**
   * This is the center-to-center distance, so callers subtract the node extents themselves.
   */
  private double length(Edge e) {
    return Math.hypot(graph.getCenterX(e.source()) - graph.getCenterX(e.target()),
        graph.getCenterY(e.source()) - graph.getCenterY(e.target()));
  }

  /** Edge lengths between the node borders lie within [0.8, 1.5] times the preferred length. */
  private void assertEdgeLengthsNear(double preferred, double inNodes) {
    // With 30-wide nodes at both ends, a center distance of 110 gives l = 80, which lies inside
    // the open range 64 to 120 for a preferred length of 80.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      double l = length(ec.edge()) - inNodes;
      assertTrue("edge length " + l, l > 0.8 * preferred && l < 1.5 * preferred);
    }
  }

  /**
   * Two nodes overlap only when their centers are closer than half the summed widths in x and also
   * closer than half the summed heights in y. Boxes that merely touch pass.
   */
  private void assertNoOverlaps() {
    Node[] n = graph.getNodeArray();
    for (int i = 0; i < n.length; i++) {
      for (int j = i + 1; j < n.length; j++) {
        assertFalse(n[i] + " overlaps " + n[j],
            Math.abs(graph.getCenterX(n[i]) - graph.getCenterX(n[j])) < (graph.getWidth(n[i]) + graph.getWidth(n[j])) / 2
            && Math.abs(graph.getCenterY(n[i]) - graph.getCenterY(n[j])) < (graph.getHeight(n[i]) + graph.getHeight(n[j])) / 2);
      }
    }
  }

  /**
   * The centers are flattened into x0, y0, x1, y1, and so on in getNodeArray order, so entries 2i
   * and 2i + 1 belong to the i-th node.
   */
  private double[] places() {
    Node[] n = graph.getNodeArray();
    double[] p = new double[2 * n.length];
    for (int i = 0; i < n.length; i++) {
      p[2 * i] = graph.getCenterX(n[i]);
      p[2 * i + 1] = graph.getCenterY(n[i]);
    }
    return p;
  }

  private void select(final Node[] selected) {
    graph.addDataProvider(Layouter.SELECTED_NODES, new DataProviderAdapter() {
      public boolean getBool(Object o) {
        for (int i = 0; i < selected.length; i++) {
          if (selected[i] == o) {
            return true;
          }
        }
        return false;
      }
    });
  }

  @Test
  public void ringAndBridgedTrianglesGetPreferredEdgeLengthsWithoutOverlaps() {
    Node[] v = ring(8);
    // This gives the first ring edge a far-off bend, which the check below expects the layout to
    // remove.
    graph.getLayout(graph.firstNode().firstOutEdge()).addPoint(500, 500);
    OrganicLayouter ol = new OrganicLayouter();
    ol.setActivateDeterministicMode(true);
    ol.doLayout(graph);
    assertNoOverlaps();
    // node sizes are obeyed, so the length counts from border to border: minus 2 x 15
    assertEdgeLengthsNear(80, 30);
    assertEquals(0, graph.getLayout(v[0].firstOutEdge()).pointCount());

    graph = new DefaultLayoutGraph();
    twoTriangles();
    ol.setPreferredEdgeLength(120);
    ol.setInitialPlacement(OrganicLayouter.RANDOM);
    ol.doLayout(graph);
    assertNoOverlaps();
    assertEdgeLengthsNear(120, 30);
  }

  @Test
  public void deterministicModeGivesTheSameLayoutTwice() {
    OrganicLayouter ol = new OrganicLayouter();
    ol.setActivateDeterministicMode(true);
    // the random placement and all starting points on one spot use the random numbers
    byte[] placements = {OrganicLayouter.RANDOM, OrganicLayouter.AT_ORIGIN};
    for (int p = 0; p < placements.length; p++) {
      double[][] result = new double[2][];
      for (int run = 0; run < 2; run++) {
        graph = new DefaultLayoutGraph();
        twoTriangles();
        ol.setInitialPlacement(placements[p]);
        ol.doLayout(graph);
        result[run] = places();
      }
      for (int i = 0; i < result[0].length; i++) {
        assertEquals(result[0][i], result[1][i], 0);
      }
    }
  }

  @Test
  public void onlySelectedNodesMoveWithSphereOnlySelection() {
    Node[] v = ring(8);
    graph.setCenter(v[0], 1000, 1000);
    select(new Node[] {v[0], v[1]});
    double[] before = places();
    OrganicLayouter ol = new OrganicLayouter();
    ol.setActivateDeterministicMode(true);
    ol.setInitialPlacement(OrganicLayouter.AT_ORIGIN);
    ol.setSphereOfAction(OrganicLayouter.ONLY_SELECTION);
    ol.doLayout(graph);
    double[] after = places();
    // Entries 0 to 3 belong to the selected v0 and v1. Entries 4 to 15 are the x and y of v2 to
    // v7, which must not move at all.
    for (int i = 4; i < 16; i++) {
      assertEquals(before[i], after[i], 0);
    }
    // the far selected node is pulled back near its neighbours
    assertTrue(length(v[0].firstOutEdge()) < 200);
  }

  @Test
  public void unselectedNodesMoveLessWithSphereMainlySelection() {
    Node[] v = ring(8);
    graph.setCenter(v[0], 1000, 1000);
    select(new Node[] {v[0]});
    double[] before = places();
    OrganicLayouter ol = new OrganicLayouter();
    ol.setActivateDeterministicMode(true);
    ol.setSphereOfAction(OrganicLayouter.MAINLY_SELECTION);
    ol.doLayout(graph);
    double[] after = places();
    // moved is the displacement of the selected v0. others collects the largest displacement among
    // v1 to v7, which must be nonzero yet less than half of moved.
    double moved = Math.hypot(after[0] - before[0], after[1] - before[1]);
    double others = 0;
    for (int i = 1; i < 8; i++) {
      others = Math.max(others, Math.hypot(after[2 * i] - before[2 * i], after[2 * i + 1] - before[2 * i + 1]));
    }
    assertTrue(others > 0);
    assertTrue(others < moved / 2);
  }

  @Test
  public void nodeSizesCountOnlyWhenObeyed() {
    Node[] v = ring(6);
    for (int i = 0; i < 6; i++) {
      graph.setSize(v[i], 10, 10);
    }
    OrganicLayouter ol = new OrganicLayouter();
    ol.setActivateDeterministicMode(true);
    ol.setObeyNodeSize(false);
    ol.doLayout(graph);
    // nodes count as points: lengths run from center to center
    assertEdgeLengthsNear(80, 0);

    // The same ring is then grown to 60-wide nodes and laid out again from its last positions with
    // sizes obeyed, so 2 x 30 is taken off every center distance.
    for (int i = 0; i < 6; i++) {
      graph.setSize(v[i], 60, 60);
    }
    ol.setObeyNodeSize(true);
    ol.doLayout(graph);
    assertNoOverlaps();
    assertEdgeLengthsNear(80, 60);
  }

  @Test
  public void gravityPullsTowardsTheBarycenter() {
    double[] spread = new double[2];
    for (int g = 0; g < 2; g++) {
      graph = new DefaultLayoutGraph();
      // Node i > 0 hangs on node (i - 1) / 3: node 0 has children 1 to 3, node 1 has children 4 to
      // 6, and so on, forming a full ternary tree of two levels.
      Node[] v = nodes(13, 30);
      for (int i = 1; i < 13; i++) {
        graph.createEdge(v[(i - 1) / 3], v[i]);
      }
      OrganicLayouter ol = new OrganicLayouter();
      ol.setActivateDeterministicMode(true);
      ol.setGravityFactor(2 * g);
      ol.doLayout(graph);
      double[] p = places();
      // (cx, cy) is the barycenter, and spread sums each node's distance from it. Run 1, with
      // gravity factor 2, must cut that sum below 90 percent of run 0, which has factor 0.
      double cx = 0, cy = 0;
      for (int i = 0; i < 13; i++) {
        cx += p[2 * i] / 13;
        cy += p[2 * i + 1] / 13;
      }
      for (int i = 0; i < 13; i++) {
        spread[g] += Math.hypot(p[2 * i] - cx, p[2 * i + 1] - cy);
      }
      assertNoOverlaps();
    }
    assertTrue(spread[1] < 0.9 * spread[0]);
  }

  @Test
  public void nodesInALineStayWithoutTimeAndLeaveTheLineWithIt() {
    Node[] v = ring(8);
    for (int i = 0; i < 8; i++) {
      graph.setCenter(v[i], 300 * i, 0);
    }
    double[] before = places();
    OrganicLayouter ol = new OrganicLayouter();
    ol.setMaximumDuration(0);
    ol.doLayout(graph);
    double[] after = places();
    // no round ran: the nodes only got the slight shake of the start
    for (int i = 0; i < before.length; i++) {
      assertEquals(before[i], after[i], 1);
    }
    // which lets them leave the line once rounds run
    ol.setActivateDeterministicMode(true);
    // The duration limit of 0 is still set for this second layout; only deterministic mode was
    // switched on before it.
    ol.doLayout(graph);
    assertEdgeLengthsNear(80, 30);
  }

  @Test
  public void maximumDurationCutsTheRoundsShortAndTheLayoutEndsCool() {
    long[] time = new long[2];
    for (int run = 0; run < 2; run++) {
      graph = new DefaultLayoutGraph();
      // The 225 nodes form a 15 by 15 grid. Node i links to i + 1 unless it ends a row (i % 15 ==
      // 14), and to i + 15 unless it lies in the last row (i >= 210), giving 420 edges.
      Node[] v = nodes(225, 30);
      for (int i = 0; i < 225; i++) {
        if (i % 15 < 14) {
          graph.createEdge(v[i], v[i + 1]);
        }
        if (i < 210) {
          graph.createEdge(v[i], v[i + 15]);
        }
      }
      OrganicLayouter ol = new OrganicLayouter();
      ol.setActivateDeterministicMode(run == 0);
      // In run 0, time[0] is still 0, so the limit is max(1, 0) = 1 ms with deterministic mode on.
      // Run 1 turns deterministic mode off and gets a tenth of run 0's measured time, and it must
      // finish in under half of that time.
      ol.setMaximumDuration(Math.max(1, time[0] / 10));
      long start = System.currentTimeMillis();
      ol.doLayout(graph);
      time[run] = System.currentTimeMillis() - start;
    }
    assertTrue(time[1] < time[0] / 2);
    assertNoOverlaps();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertTrue(length(ec.edge()) < 3 * 80);
    }
  }

  @Test
  public void treeBeautifierLeavesNoOverlaps() {
    Node[] v = nodes(33, 30);
    for (int i = 0; i < 6; i++) {
      graph.createEdge(v[i], v[(i + 1) % 6]);
    }
    // nine small trees hang on the ring, the leaves from v[15] on
    for (int t = 0, k = 15; t < 9; t++) {
      // Root 6 + t hangs on ring node t * 5 % 6, which gives 0, 5, 4, 3, 2, 1, 0, 5, 4. It
      // receives (t + 1) % 3 + 1 leaves, cycling 2, 3, 1, so k ends at 15 + 18 = 33.
      graph.createEdge(v[t * 5 % 6], v[6 + t]);
      for (int c = 0; c <= (t + 1) % 3; c++) {
        graph.createEdge(v[6 + t], v[k++]);
      }
    }
    OrganicLayouter ol = new OrganicLayouter();
    ol.setActivateDeterministicMode(true);
    ol.setActivateTreeBeautifier(true);
    ol.doLayout(graph);
    assertNoOverlaps();
  }

  @Test
  public void treeBeautifierTurnsHangingTreesAwayFromTheRest() {
    Node[] v = nodes(9, 30);
    graph.createEdge(v[0], v[1]);
    graph.createEdge(v[1], v[2]);
    graph.createEdge(v[2], v[0]);
    // a tree hangs on v[0]: v3, with children v4, v5, and v6, v7, v8 below v4
    int[] parent = {0, 0, 0, 3, 3, 4, 4, 4};
    for (int i = 3; i < 9; i++) {
      graph.createEdge(v[parent[i - 1]], v[i]);
    }
    OrganicLayouter ol = new OrganicLayouter();
    ol.setActivateDeterministicMode(true);
    ol.setActivateTreeBeautifier(true);
    ol.doLayout(graph);
    assertNoOverlaps();
    double ax = (graph.getCenterX(v[1]) + graph.getCenterX(v[2])) / 2;
    double ay = (graph.getCenterY(v[1]) + graph.getCenterY(v[2])) / 2;
    double away = Math.atan2(graph.getCenterY(v[0]) - ay, graph.getCenterX(v[0]) - ax);
    // the whole tree lies in the half circle facing away
    for (int i = 3; i < 9; i++) {
      double dir = Math.atan2(graph.getCenterY(v[i]) - graph.getCenterY(v[0]),
          graph.getCenterX(v[i]) - graph.getCenterX(v[0]));
      // IEEEremainder folds the angle difference into the range -pi to pi, so every tree node must
      // lie less than 90 degrees off the away direction as seen from v0.
      assertTrue(Math.abs(Math.IEEEremainder(dir - away, 2 * Math.PI)) < Math.PI / 2);
    }
    // and has the shape of a balloon layout of the tree, the root's children in a half circle
    DefaultLayoutGraph tree = new DefaultLayoutGraph();
    Node[] t = new Node[9];
    for (int i = 0; i < 9; i++) {
      if (i == 0 || i > 2) {
        t[i] = tree.createNode();
        tree.setSize(t[i], 30, 30);
      }
      if (i > 2) {
        tree.createEdge(t[parent[i - 1]], t[i]);
      }
    }
    BalloonLayouter bl = new BalloonLayouter();
    bl.setPreferredRootWedge(180);
    bl.setMinimalEdgeLength(80);
    bl.doLayout(tree);
    // Equal pairwise distances, to within 1e-6, mean the organic layout placed the tree as the
    // balloon layout did, up to shifting, turning or mirroring.
    for (int i = 0; i < 9; i++) {
      for (int j = i + 1; j < 9; j++) {
        if (t[i] != null && t[j] != null) {
          assertEquals(Math.hypot(tree.getCenterX(t[i]) - tree.getCenterX(t[j]),
              tree.getCenterY(t[i]) - tree.getCenterY(t[j])),
              Math.hypot(graph.getCenterX(v[i]) - graph.getCenterX(v[j]),
                  graph.getCenterY(v[i]) - graph.getCenterY(v[j])), 1e-6);
        }
      }
    }
  }
}
