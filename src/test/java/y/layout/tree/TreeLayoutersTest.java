/*
 * Tests TreeLayouter, HVTreeLayouter and BalloonLayouter on small graphs built into the graph
 * field. JUnit creates a new test instance for each test, so every test starts from an empty
 * graph. The node helper creates sized nodes, depthThreeTree and triangle build a tree and a
 * cycle, and overlap with assertNoOverlaps checks that no two node boxes intersect after a layout.
 * The tests cover layer spacing, subtree orientation, empty and cyclic input, child order, edges
 * pointing towards the root, orthogonal bends and balloon placement.
 */
package y.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.WrongGraphStructure;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.DataProviderAdapter;

public class TreeLayoutersTest {

  private DefaultLayoutGraph graph = new DefaultLayoutGraph();

  private Node node(double w, double h) {
    Node n = graph.createNode();
    graph.setSize(n, w, h);
    return n;
  }

  /** A tree of depth three: root with three children, each with two children, one grandchild
   * with two children. Returns the nodes, root first. */
  private Node[] depthThreeTree() {
    Node[] n = new Node[12];
    for (int i = 0; i < n.length; i++) {
      // Widths cycle through 30, 35 and 40 (i % 3) and heights through 20 and 24 (i % 2), so the
      // node sizes vary across the tree.
      n[i] = node(30 + 5 * (i % 3), 20 + 4 * (i % 2));
    }
    // parent[i] is the index of node i's parent: node 0 is the root, 1 to 3 are its children, 4 to
    // 9 its grandchildren, and 10 and 11 hang below node 4.
    int[] parent = {-1, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
    for (int i = 1; i < n.length; i++) {
      graph.createEdge(n[parent[i]], n[i]);
    }
    return n;
  }

  private static boolean overlap(LayoutGraph g, Node a, Node b) {
    // The comparisons are strict, so boxes that only touch along a side do not count as
    // overlapping.
    return g.getX(a) < g.getX(b) + g.getWidth(b) && g.getX(b) < g.getX(a) + g.getWidth(a)
        && g.getY(a) < g.getY(b) + g.getHeight(b) && g.getY(b) < g.getY(a) + g.getHeight(a);
  }

  private void assertNoOverlaps() {
    Node[] n = graph.getNodeArray();
    for (int i = 0; i < n.length; i++) {
      for (int j = i + 1; j < n.length; j++) {
        assertFalse(n[i] + " overlaps " + n[j], overlap(graph, n[i], n[j]));
      }
    }
  }

  private void triangle() {
    // The three edges form a directed cycle, so no node can serve as the root.
    Node a = node(30, 30), b = node(30, 30), c = node(30, 30);
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(c, a);
  }

  @Test
  public void treeLayouterPutsChildrenBelowParentsWithoutOverlaps() {
    depthThreeTree();
    TreeLayouter tl = new TreeLayouter();
    tl.doLayout(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      // Each child's top must lie at least the minimal layer distance below its parent's bottom,
      // with 1e-6 allowed for rounding.
      Edge e = ec.edge();
      // at least the layer distance between the bottom of the parent and the top of the child
      assertTrue(graph.getY(e.target()) - (graph.getY(e.source()) + graph.getHeight(e.source()))
          >= tl.getMinimalLayerDistance() - 1e-6);
    }
    assertNoOverlaps();
  }

  @Test
  public void hvTreeLayouterPutsChildrenBelowAndRightOfParents() {
    Node[] n = depthThreeTree();
    HVTreeLayouter hv = new HVTreeLayouter();
    // node 1 arranges its children vertically, all others horizontally
    graph.addDataProvider(HVTreeLayouter.SUBTREE_ORIENTATION, new DataProviderAdapter() {
      // The provider is asked once per node and compares the node against the second entry of the
      // node array.
      public Object get(Object o) {
        return o == graph.getNodeArray()[1] ? HVTreeLayouter.VERTICAL_SUBTREE
            : HVTreeLayouter.HORIZONTAL_SUBTREE;
      }
    });
    hv.doLayout(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Node p = ec.edge().source(), c = ec.edge().target();
      // In this layout every child lies entirely below and to the right of its parent's box.
      assertTrue(graph.getY(c) >= graph.getY(p) + graph.getHeight(p));
      assertTrue(graph.getX(c) >= graph.getX(p) + graph.getWidth(p));
    }
    // the children of node 1 share their left side, those of node 2 their top side
    assertEquals(graph.getX(n[4]), graph.getX(n[5]), 1e-9);
    assertEquals(graph.getY(n[6]), graph.getY(n[7]), 1e-9);
    assertNoOverlaps();
  }

  @Test
  public void treeLayoutersLeaveAnEmptyGraphEmpty() {
    // No node is created in this test, so every layouter gets the empty graph and must accept it
    // and leave it empty.
    Layouter[] layouters = {new TreeLayouter(), new HVTreeLayouter(), new BalloonLayouter()};
    for (int i = 0; i < layouters.length; i++) {
      assertTrue(layouters[i].canLayout(graph));
      layouters[i].doLayout(graph);
      assertTrue(graph.isEmpty());
    }
  }

  @Test
  public void hvTreeLayouterTakesNodesTheOrientationDataLeavesOutAsHorizontal() {
    final Node r = node(30, 30), a = node(30, 30);
    graph.createEdge(r, a);
    Node b = node(30, 30), c = node(30, 30);
    graph.createEdge(a, b);
    graph.createEdge(a, c);
    // a direction for the parents only, as the key's doc asks
    graph.addDataProvider(HVTreeLayouter.SUBTREE_ORIENTATION, new DataProviderAdapter() {
      public Object get(Object o) {
        // The leaves b and c get null, which the layouter must treat as horizontal.
        return o == r ? HVTreeLayouter.VERTICAL_SUBTREE : o == a ? HVTreeLayouter.HORIZONTAL_SUBTREE : null;
      }
    });
    new HVTreeLayouter().doLayout(graph);
    assertTrue(graph.getY(a) >= graph.getY(r) + graph.getHeight(r));
    // a's children side by side below a
    assertEquals(graph.getY(b), graph.getY(c), 1e-9);
    assertTrue(graph.getX(c) >= graph.getX(b) + graph.getWidth(b));
  }

  @Test
  public void graphsWithCyclesAreRefused() {
    triangle();
    Layouter[] layouters = {new TreeLayouter(), new HVTreeLayouter(), new BalloonLayouter()};
    for (int i = 0; i < layouters.length; i++) {
      assertFalse(layouters[i].canLayout(graph));
      try {
        // doLayout must throw WrongGraphStructure; fail runs only if it returns normally.
        layouters[i].doLayout(graph);
        fail("no WrongGraphStructure from " + layouters[i]);
      } catch (WrongGraphStructure expected) {
      }
    }
  }

  @Test
  public void treeLayouterKeepsTheLeftToRightOrderOfChildren() {
    Node root = node(30, 30);
    Node[] c = new Node[3];
    for (int i = 0; i < 3; i++) {
      c[i] = node(30, 30);
      graph.createEdge(root, c[i]);
      // created left to right as c0, c1, c2, but standing as c2, c0, c1
      graph.setCenter(c[i], new double[] {100, 200, 0}[i], 0);
    }
    // The centers were set to x = 100, 200 and 0 for c0, c1 and c2, so their order by x is c2, c0,
    // c1. The layout must keep that order and center the root between c2 and c1.
    new TreeLayouter().doLayout(graph);
    assertTrue(graph.getX(c[2]) < graph.getX(c[0]));
    assertTrue(graph.getX(c[0]) < graph.getX(c[1]));
    // the root stands centered above its children
    assertEquals((graph.getCenterX(c[2]) + graph.getCenterX(c[1])) / 2, graph.getCenterX(root), 1e-6);
  }

  @Test
  public void edgesTurnedTowardsTheRootGetBackTheirDirectionAndFittingRoutes() {
    Node root = node(30, 30), a = node(30, 30), b = node(30, 30);
    graph.createEdge(root, a);
    // b -> a points towards the root; the layouters lay it out as a -> b
    Edge up = graph.createEdge(b, a);
    // The edge up points from b towards a, that is, towards the root. The orthogonal style is
    // chosen so that the bend checks below have routes to inspect.
    TreeLayouter tl = new TreeLayouter();
    tl.setLayoutStyle(TreeLayouter.ORTHOGONAL_STYLE);
    Layouter[] layouters = {tl, new HVTreeLayouter(), new BalloonLayouter()};
    for (int i = 0; i < layouters.length; i++) {
      layouters[i].doLayout(graph);
      // After each layout the edge must still run from b to a.
      assertSame("layouter " + i, b, up.source());
      assertSame(a, up.target());
      // b must end up below a, except with BalloonLayouter, whose children need not lie below
      // their parent.
      assertTrue(graph.getCenterY(b) > graph.getCenterY(a) || layouters[i] instanceof BalloonLayouter);
    }
    // HVTreeLayouter's bend lies at the child's center x and the parent's center y
    new HVTreeLayouter().doLayout(graph);
    // A fresh HVTreeLayouter run must leave exactly one bend, at (b's center x, a's center y).
    assertEquals(1, graph.getLayout(up).pointCount());
    assertEquals(graph.getCenterX(b), graph.getLayout(up).getPoint(0).getX(), 1e-9);
    assertEquals(graph.getCenterY(a), graph.getLayout(up).getPoint(0).getY(), 1e-9);
    // the route leaves b upwards: its source port is b's center, the target port a's center
    assertEquals(graph.getCenterY(b), graph.getSourcePointAbs(up).getY(), 1e-9);
  }

  @Test
  public void orthogonalStyleBendsEdgesOfParentsWithSeveralChildren() {
    Node root = node(30, 30);
    Edge e1 = graph.createEdge(root, node(30, 30));
    Edge e2 = graph.createEdge(root, node(30, 30));
    // The root gets two children, while e1's target gets a single child.
    Edge single = graph.createEdge(e1.target(), node(30, 30));
    TreeLayouter tl = new TreeLayouter();
    tl.setLayoutStyle(TreeLayouter.ORTHOGONAL_STYLE);
    tl.doLayout(graph);
    // Edges from the parent with two children get two bends each, and the only-child edge is drawn
    // straight.
    assertEquals(2, graph.getLayout(e1).pointCount());
    assertEquals(2, graph.getLayout(e2).pointCount());
    assertEquals(0, graph.getLayout(single).pointCount());
    // the horizontal run lies between the two layers: layer distance 40, run at 30 + 40 - 16
    assertEquals(54, graph.getLayout(e2).getPoint(1).getY(), 1e-9);
    // The second bend lies straight above the child's center.
    assertEquals(graph.getCenterX(e2.target()), graph.getLayout(e2).getPoint(1).getX(), 1e-9);
  }

  @Test
  public void balloonLayouterPlacesStarChildrenAroundTheRoot() {
    Node root = node(30, 30);
    for (int i = 0; i < 12; i++) {
      // A star of 12 children of equal size around one root.
      graph.createEdge(root, node(30, 30));
    }
    BalloonLayouter bl = new BalloonLayouter();
    bl.doLayout(graph);
    double sx = 0, sy = 0;
    for (EdgeCursor ec = root.outEdges(); ec.ok(); ec.next()) {
      Node c = ec.edge().target();
      double dx = graph.getCenterX(c) - graph.getCenterX(root);
      // 1.41 * 15 approximates the half diagonal of the 30x30 root (√2 times 15, about 21.2).
      double dy = graph.getCenterY(c) - graph.getCenterY(root);
      // at least the minimal edge length plus the root's radius away
      assertTrue(Math.sqrt(dx * dx + dy * dy) >= bl.getMinimalEdgeLength() + 1.41 * 15 - 1e-6);
      // sx and sy add up the child offsets. Twelve children spread around the root cancel to
      // nearly zero, and the check allows up to 20 on each axis.
      sx += dx;
      sy += dy;
    }
    // all around the root, not to one side
    assertTrue(Math.abs(sx) < 20 && Math.abs(sy) < 20);
    assertNoOverlaps();
  }

  @Test
  public void balloonLayouterKeepsSubtreesInThePreferredChildWedge() {
    Node root = node(30, 30);
    Node[] mid = new Node[3];
    for (int i = 0; i < 3; i++) {
      mid[i] = node(30, 30);
      graph.createEdge(root, mid[i]);
      for (int j = 0; j < 3; j++) {
        Node leaf = node(30, 30);
        graph.createEdge(mid[i], leaf);
        // Every leaf gets one more 20x20 child, so each subtree of a mid node has two levels.
        graph.createEdge(leaf, node(20, 20));
      }
    }
    BalloonLayouter bl = new BalloonLayouter();
    // A 120-degree wedge lets each child deviate up to 60 degrees to either side of the direction
    // from the root to its mid node.
    bl.setPreferredChildWedge(120);
    bl.setMinimalEdgeLength(30);
    bl.doLayout(graph);
    for (int i = 0; i < 3; i++) {
      double away = Math.atan2(graph.getCenterY(mid[i]) - graph.getCenterY(root),
          graph.getCenterX(mid[i]) - graph.getCenterX(root));
      for (EdgeCursor ec = mid[i].outEdges(); ec.ok(); ec.next()) {
        Node c = ec.edge().target();
        double dx = graph.getCenterX(c) - graph.getCenterX(mid[i]);
        double dy = graph.getCenterY(c) - graph.getCenterY(mid[i]);
        // IEEEremainder folds the angle difference into [-π, π], so 350 degrees against 10 degrees
        // counts as 20 degrees off, not 340.
        double dev = Math.abs(Math.IEEEremainder(Math.atan2(dy, dx) - away, 2 * Math.PI));
        assertTrue("child off the wedge by " + Math.toDegrees(dev), dev <= Math.toRadians(60) + 1e-6);
        // The minimal edge length of 30 plus the mid node's half diagonal is the least allowed
        // center distance.
        assertTrue(Math.sqrt(dx * dx + dy * dy) >= 30 + 1.41 * 15 - 1e-6);
      }
    }
    assertNoOverlaps();
  }
}
