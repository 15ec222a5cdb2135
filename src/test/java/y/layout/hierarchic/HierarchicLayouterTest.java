/*
 * Runs HierarchicLayouter and HierarchicModule end to end and checks the geometry they produce.
 * Every test builds its graph in the shared field g and calls doLayout. The private helpers all
 * read g to get node boxes and edge paths, test for overlap and check that a path end lies on a
 * box border within 1e-6. Tests that loop over styles replace g before building, so helpers see
 * the fresh graph. Options such as given layer ids, edge label data and port constraints are
 * passed to the layouter as data providers registered on g.
 */
package y.layout.hierarchic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

public class HierarchicLayouterTest {

  /**
   * Reassigned inside loops by several tests; the helpers always use whichever graph is current.
   */
  private DefaultLayoutGraph g = new DefaultLayoutGraph();

  private Node node(double w, double h) {
    Node v = g.createNode();
    g.setSize(v, w, h);
    return v;
  }

  private Node[] nodes(int n) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      // Widths cycle through 30, 40 and 50 so nodes in a layer differ in size; for example index 4
      // gives 30+10*1=40.
      v[i] = node(30 + 10 * (i % 3), 30);
    }
    return v;
  }

  /** A graph with long edges, a fan and two components. */
  private Node[] mixedGraph() {
    Node[] v = nodes(9);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[0], v[2]);
    g.createEdge(v[0], v[3]);
    g.createEdge(v[1], v[4]);
    g.createEdge(v[2], v[4]);
    g.createEdge(v[3], v[5]);
    g.createEdge(v[0], v[5]);
    g.createEdge(v[1], v[5]);
    g.createEdge(v[6], v[7]);
    g.createEdge(v[6], v[8]);
    return v;
  }

  private void assertNoOverlaps() {
    Node[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      for (int j = i + 1; j < v.length; j++) {
        assertFalse(v[i] + " overlaps " + v[j], overlap(box(v[i]), box(v[j])));
      }
    }
  }

  private YRectangle box(Node v) {
    return new YRectangle(g.getX(v), g.getY(v), g.getWidth(v), g.getHeight(v));
  }

  private static boolean overlap(YRectangle a, YRectangle b) {
    // Each bound is shrunk by 1e-6 so boxes that only touch do not count. A box ending at x=30 and
    // one starting at 30 give 30 < 30-1e-6, which is false.
    return a.getX() < b.getX() + b.getWidth() - 1e-6 && b.getX() < a.getX() + a.getWidth() - 1e-6
        && a.getY() < b.getY() + b.getHeight() - 1e-6 && b.getY() < a.getY() + a.getHeight() - 1e-6;
  }

  private static boolean onBorder(YRectangle r, YPoint p) {
    boolean inX = p.getX() >= r.getX() - 1e-6 && p.getX() <= r.getX() + r.getWidth() + 1e-6;
    boolean inY = p.getY() >= r.getY() - 1e-6 && p.getY() <= r.getY() + r.getHeight() + 1e-6;
    boolean atX = Math.abs(p.getX() - r.getX()) < 1e-6 || Math.abs(p.getX() - r.getX() - r.getWidth()) < 1e-6;
    boolean atY = Math.abs(p.getY() - r.getY()) < 1e-6 || Math.abs(p.getY() - r.getY() - r.getHeight()) < 1e-6;
    // A point counts as on the border when it lies within the box grown by 1e-6 and sits on one of
    // its vertical or horizontal sides.
    return inX && inY && (atX || atY);
  }

  private YPoint[] path(Edge e) {
    YList p = g.getPathList(e);
    // The tests treat the first point as the end on the source box and the last as the end on the
    // target box.
    return (YPoint[]) p.toArray(new YPoint[p.size()]);
  }

  @Test
  public void smallDagPointsDownInLayers() {
    Node[] v = nodes(5);
    Edge[] e = {g.createEdge(v[0], v[1]), g.createEdge(v[0], v[2]), g.createEdge(v[1], v[3]),
        g.createEdge(v[2], v[3]), g.createEdge(v[0], v[4])};
    new HierarchicLayouter().doLayout(g);
    for (int i = 0; i < e.length; i++) {
      // Source bottom above target top means every edge points down across at least one layer gap.
      assertTrue(g.getY(e[i].source()) + g.getHeight(e[i].source()) < g.getY(e[i].target()));
      YPoint[] p = path(e[i]);
      assertTrue(onBorder(box(e[i].source()), p[0]));
      assertTrue(onBorder(box(e[i].target()), p[p.length - 1]));
    }
    // v1, v2 and v4 share layer 1
    assertEquals(g.getCenterY(v[1]), g.getCenterY(v[2]), 1e-6);
    // v4's only edge comes from v0, so it shares layer 1 with v1 and v2 and their centres align.
    assertEquals(g.getCenterY(v[1]), g.getCenterY(v[4]), 1e-6);
    assertNoOverlaps();
  }

  /**
   * The linear segments drawer needs nodes in every layer: an empty graph, and a layer of split
   * points left empty because no edge leaves layer 1 (the sink b above the isolated c).
   */
  @Test
  public void emptyGraphAndEmptyLayers() {
    // Layout of a graph with no nodes must complete and leave it empty.
    HierarchicModule module = new HierarchicModule();
    module.setLayoutStyle(HierarchicModule.LINEAR_SEGMENTS);
    module.doLayout(g);
    assertEquals(0, g.nodeCount());

    final Node[] v = nodes(3);
    final Edge ab = g.createEdge(v[0], v[1]);
    // Layer ids equal node indices, so v0, v1 and v2 go to layers 0, 1 and 2, and v2 has no edges.
    g.addDataProvider(GivenLayersLayerer.LAYER_ID_KEY, new DataProviderAdapter() {
      public int getInt(Object o) {
        return ((Node) o).index();
      }
    });
    g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, new DataProviderAdapter() {
      public Object get(Object o) {
        // Only edge ab carries a label, a 20x10 box; every other edge reports null.
        return o == ab ? new LabelLayoutData[] {new LabelLayoutData(new YRectangle(0, 0, 20, 10), (byte) 0)} : null;
      }
    });
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setComponentLayouterEnabled(false);
    layouter.setLayerer(new GivenLayersLayerer());
    layouter.setDrawer(new LinearSegmentsDrawer());
    layouter.doLayout(g);
    // The given layers must come out in top-to-bottom order.
    assertTrue(g.getY(v[0]) < g.getY(v[1]) && g.getY(v[1]) < g.getY(v[2]));
    assertNoOverlaps();
  }

  @Test
  public void cycleEdgeKeepsItsDirection() {
    Node[] v = nodes(3);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    Edge back = g.createEdge(v[2], v[0]);
    new HierarchicLayouter().doLayout(g);
    // The layouter may turn the edge internally, but afterwards it must again run from v2 to v0.
    assertSame(v[2], back.source());
    assertSame(v[0], back.target());
    YPoint[] p = path(back);
    assertTrue(onBorder(box(v[2]), p[0]));
    assertTrue(onBorder(box(v[0]), p[p.length - 1]));
    // v0 stays above v2, so the path of the back edge runs upward from v2's border to v0's.
    assertTrue(g.getY(v[0]) < g.getY(v[2]));
  }

  @Test
  public void everyDrawerAvoidsOverlaps() {
    // Styles 0 to 3 for the layouter and 0 to 2 for the module. Each style starts on a fresh graph
    // so no earlier coordinates carry over.
    for (byte style = 0; style <= 3; style++) {
      g = new DefaultLayoutGraph();
      mixedGraph();
      HierarchicLayouter layouter = new HierarchicLayouter();
      layouter.setLayoutStyle(style);
      assertEquals(style, layouter.getLayoutStyle());
      layouter.doLayout(g);
      assertNoOverlaps();
    }
    for (byte style = 0; style <= 2; style++) {
      g = new DefaultLayoutGraph();
      mixedGraph();
      HierarchicModule module = new HierarchicModule();
      module.setLayoutStyle(style);
      module.doLayout(g);
      assertNoOverlaps();
    }
  }

  @Test
  public void orthogonalRoutingGivesAxisParallelSegments() {
    mixedGraph();
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setRoutingStyle(HierarchicLayouter.ROUTE_ORTHOGONAL);
    layouter.doLayout(g);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YPoint[] p = path(ec.edge());
      for (int i = 1; i < p.length; i++) {
        // Consecutive path points must share x or y, making each segment horizontal or vertical.
        assertTrue(Math.abs(p[i].getX() - p[i - 1].getX()) < 1e-6 || Math.abs(p[i].getY() - p[i - 1].getY()) < 1e-6);
      }
    }
    assertNoOverlaps();
  }

  /**
   * The pendulum and tree drawers put a node with a single child right above it.
   */
  @Test
  public void pendulumAndTreeCentreParentsOverChildren() {
    // Stepping by 3 runs only styles 0 and 3.
    for (byte style = 0; style <= 3; style += 3) {
      g = new DefaultLayoutGraph();
      Node[] v = nodes(4);
      g.createEdge(v[0], v[1]);
      g.createEdge(v[1], v[2]);
      g.createEdge(v[1], v[3]);
      HierarchicLayouter layouter = new HierarchicLayouter();
      layouter.setLayoutStyle(style);
      layouter.doLayout(g);
      // v0 has one child, v1, so their centres must match within half a unit.
      assertEquals(g.getCenterX(v[0]), g.getCenterX(v[1]), 0.5);
      // v1 has two children, so it must sit midway between their centres.
      assertEquals(g.getCenterX(v[1]), (g.getCenterX(v[2]) + g.getCenterX(v[3])) / 2, 0.5);
    }
  }

  @Test
  public void selfLoopIsRoutedAroundItsNode() {
    Node[] v = nodes(2);
    g.createEdge(v[0], v[1]);
    Edge loop = g.createEdge(v[1], v[1]);
    new HierarchicLayouter().doLayout(g);
    YPoint[] p = path(loop);
    // A loop needs at least four points: leaving the box, two bends outside it, and re-entering.
    assertTrue(p.length >= 4);
    YRectangle r = box(v[1]);
    assertTrue(onBorder(r, p[0]));
    assertTrue(onBorder(r, p[p.length - 1]));
    for (int i = 1; i < p.length - 1; i++) {
      // Inner bends must lie outside the node box; only the two ends touch it.
      assertFalse(r.contains(p[i].getX(), p[i].getY()));
    }
    assertNoOverlaps();
  }

  /**
   * Layer 1 holds b, c and d. Flat edges between neighbours run straight between the facing
   * sides; the one between b and d (or whichever pair is apart) runs above the layer.
   */
  @Test
  public void sameLayerEdgesRunStraightOrAboveTheLayer() {
    final Node[] v = nodes(4);
    // Ids by node index put v0 alone in layer 0 and v1, v2, v3 in layer 1, so all three flat edges
    // stay within one layer.
    final int[] ids = {0, 1, 1, 1};
    g.addDataProvider(GivenLayersLayerer.LAYER_ID_KEY, new DataProviderAdapter() {
      public int getInt(Object o) {
        return ids[((Node) o).index()];
      }
    });
    g.createEdge(v[0], v[1]);
    g.createEdge(v[0], v[3]);
    Edge[] flat = {g.createEdge(v[1], v[2]), g.createEdge(v[2], v[3]), g.createEdge(v[1], v[3])};
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.setLayerer(new GivenLayersLayerer());
    layouter.doLayout(g);
    assertNoOverlaps();
    double layerTop = g.getY(v[1]);
    int above = 0;
    for (int i = 0; i < flat.length; i++) {
      YPoint[] p = path(flat[i]);
      assertTrue(onBorder(box(flat[i].source()), p[0]));
      assertTrue(onBorder(box(flat[i].target()), p[p.length - 1]));
      // A two-point path is a straight edge between facing sides, so both ends share y.
      if (p.length == 2) {
        assertEquals(p[0].getY(), p[1].getY(), 1e-6);
      } else {
        above++;
        for (int j = 1; j < p.length - 1; j++) {
          // v1's top stands for the top of the layer because every node here is 30 high.
          assertTrue(p[j].getY() < layerTop);
        }
      }
    }
    // Three nodes in a row have only one pair that are not neighbours, so exactly one flat edge is
    // routed above.
    assertEquals(1, above);
  }

  /**
   * With backloop constraints every edge, the reversed one too, leaves its source at the bottom
   * and enters its target at the top.
   */
  @Test
  public void portConstraintsPutEndsOnTheGivenSides() {
    Node[] v = nodes(3);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    Edge back = g.createEdge(v[2], v[0]);
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, constant(PortConstraint.SOUTH));
    g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, constant(PortConstraint.NORTH));
    // Runs routing styles 0 and 1 in turn on the same graph; the second run starts from the
    // coordinates the first left.
    for (int routing = 0; routing < 2; routing++) {
      HierarchicLayouter layouter = new HierarchicLayouter();
      layouter.setRoutingStyle((byte) routing);
      layouter.doLayout(g);
      assertTrue(g.getY(v[0]) < g.getY(v[2]));
      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        YPoint[] p = path(e);
        // Every source end lies on the source's bottom side and every target end on the target's
        // top side.
        assertEquals(g.getY(e.source()) + g.getHeight(e.source()), p[0].getY(), 1e-6);
        assertEquals(g.getY(e.target()), p[p.length - 1].getY(), 1e-6);
      }
      // The back edge goes up yet must leave downward and arrive from above, so it needs bends
      // around both nodes.
      assertTrue(path(back).length > 4);
    }
  }

  private static DataProvider constant(final byte side) {
    return new DataProviderAdapter() {
      public Object get(Object o) {
        // Both keys map every edge to the same side.
        return PortConstraint.create(side);
      }
    };
  }

  @Test
  public void edgeLabelGetsRoomBetweenTheLayers() {
    Node[] v = nodes(3);
    final Edge labelled = g.createEdge(v[0], v[1]);
    g.createEdge(v[0], v[2]);
    g.createEdge(v[2], v[1]);
    final LabelLayoutData label = new LabelLayoutData(new YRectangle(0, 0, 60, 20), LabelLayoutData.PLACEMENT_AT_CENTER);
    g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, new DataProviderAdapter() {
      public Object get(Object o) {
        return o == labelled ? new LabelLayoutData[] {label} : null;
      }
    });
    new HierarchicLayouter().doLayout(g);
    // The layouter writes the placed box into the LabelLayoutData object, so it is read back after
    // layout.
    YRectangle r = label.getBounds();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      assertFalse(overlap(r, box(nc.node())));
    }
    // The path v0-v2-v1 puts v1 two layers below v0, so the label must fit in a gap between v0's
    // bottom and v1's top.
    assertTrue(r.getY() > g.getY(v[0]) + g.getHeight(v[0]));
    assertTrue(r.getY() + r.getHeight() < g.getY(v[1]));
    // the edge passes the label
    YPoint[] p = path(labelled);
    boolean passes = false;
    for (int i = 1; i < p.length; i++) {
      // Samples 101 evenly spaced points on each segment, ends included; any one inside the label
      // box counts as passing it.
      for (int k = 0; k <= 100; k++) {
        passes |= r.contains(p[i - 1].getX() + (p[i].getX() - p[i - 1].getX()) * k / 100,
            p[i - 1].getY() + (p[i].getY() - p[i - 1].getY()) * k / 100);
      }
    }
    assertTrue(passes);
  }
}
