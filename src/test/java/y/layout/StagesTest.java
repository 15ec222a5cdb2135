/*
 * Checks layout stages that wrap a core layouter: buffered, orientation, subgraph, component,
 * label translation and the self-loop and parallel-edge handling of a multi-stage layouter.
 * ColumnCore is a deterministic core whose node placement, call count and seen edge count the
 * tests read back to tell what the stage showed the core and what it did with the result. chain
 * and box build the test graphs and measure the resulting regions.
 */
package y.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.random.RandomLayouter;
import y.layout.transformer.GraphTransformer;
import y.util.DataProviderAdapter;

public class StagesTest {

  private static final double EPS = 1e-9;

  /** Places the nodes top to bottom in graph order: node i gets center (10 i, 100 i). */
  static class ColumnCore implements Layouter {
    /**
     * Times doLayout ran, so a test can count one call per component.
     */
    int calls;
    /**
     * Edges in the graph the core got on its last call, showing which edges a stage hid.
     */
    int edgesSeen;

    public boolean canLayout(LayoutGraph g) {
      // The limit lets a test make canLayout fail by growing one component to four nodes.
      return g.nodeCount() <= 3;
    }

    public void doLayout(LayoutGraph g) {
      calls++;
      edgesSeen = g.edgeCount();
      int i = 0;
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next(), i++) {
        // Successive nodes are 100 apart down and 10 across, so a stage's turning or keeping of
        // the layout shows in center differences.
        g.setCenter(nc.node(), 10 * i, 100 * i);
      }
    }
  }

  /**
   * n nodes of 40 by 20 at their default location, linked i to i+1 by n-1 edges.
   */
  static DefaultLayoutGraph chain(int n) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node prev = null;
    for (int i = 0; i < n; i++) {
      Node v = g.createNode();
      g.setSize(v, 40, 20);
      if (prev != null) {
        g.createEdge(prev, v);
      }
      prev = v;
    }
    return g;
  }

  /** Job 4: calcLayout leaves the graph alone and returns the new layout; doLayout applies it. */
  @Test
  public void bufferedLayouterComputesOnACopy() {
    DefaultLayoutGraph g = chain(2);
    Node a = g.firstNode();
    Node b = g.getNodeArray()[1];
    g.setCenter(b, 100, 0);
    Edge e = g.firstNode().firstOutEdge();
    g.getLayout(e).addPoint(50, 50);
    GraphTransformer scale = new GraphTransformer();
    scale.setScaleFactor(2);
    BufferedLayouter bl = new BufferedLayouter(scale);

    // The expected values fit scaling by 2 about the center (60,20) of the box spanning x 0 to 120
    // and y -10 to 50: b's center x 100 becomes 140 (left side 120), a's center x 20 becomes -20
    // (left side -40), and the bend (50,50) becomes (40,80).
    GraphLayout gl = bl.calcLayout(g);
    // calcLayout leaves node and bend positions of g as they were.
    assertEquals(100, g.getCenterX(b), EPS);
    assertEquals(new YPoint(50, 50), g.getLayout(e).getPoint(0));
    assertEquals(-40, gl.getNodeLayout(a).getX(), EPS);
    assertEquals(120, gl.getNodeLayout(b).getX(), EPS);
    assertEquals(new YPoint(40, 80), gl.getEdgeLayout(e).getPoint(0));

    assertTrue(bl.canLayout(g));
    bl.doLayout(g);
    assertEquals(140, g.getCenterX(b), EPS);
    assertEquals(new YPoint(40, 80), g.getLayout(e).getPoint(0));
  }

  /** Job 5: a top-to-bottom core result is turned into each orientation. */
  @Test
  public void orientationLayouterTurnsTheLayout() {
    byte[] orientations = {LayoutOrientation.LEFT_TO_RIGHT, LayoutOrientation.BOTTOM_TO_TOP,
                           LayoutOrientation.RIGHT_TO_LEFT};
    for (int k = 0; k < orientations.length; k++) {
      DefaultLayoutGraph g = chain(3);
      // One wider node shows that the stage keeps widths and heights rather than swapping them.
      g.setSize(g.getNodeArray()[2], 60, 20);
      OrientationLayouter ol = new OrientationLayouter(orientations[k]);
      ol.setCoreLayouter(new ColumnCore());
      ol.doLayout(g);
      Node[] v = g.getNodeArray();
      double dx = g.getCenterX(v[1]) - g.getCenterX(v[0]);
      double dy = g.getCenterY(v[1]) - g.getCenterY(v[0]);
      switch (orientations[k]) {
        case LayoutOrientation.LEFT_TO_RIGHT:
          // Left to right swaps the axes: the core's 100 downward becomes 100 to the right.
          assertEquals(100, dx, EPS);
          assertEquals(10, dy, EPS);
          // widths and heights are kept
          assertEquals(60, g.getWidth(v[2]), EPS);
          break;
        case LayoutOrientation.BOTTOM_TO_TOP:
          // Bottom to top mirrors the core's vertical step.
          assertEquals(10, dx, EPS);
          assertEquals(-100, dy, EPS);
          break;
        default:
          // Right to left swaps and mirrors: the 100 step points left.
          assertEquals(-100, dx, EPS);
          assertEquals(10, dy, EPS);
      }
      assertEquals(40, g.getWidth(v[0]), EPS);
      assertEquals(20, g.getHeight(v[0]), EPS);
    }
  }

  /** The core sees port constraints turned into its top-to-bottom frame. */
  @Test
  public void orientationLayouterTurnsPortConstraints() {
    DefaultLayoutGraph g = chain(2);
    final Edge e = g.firstNode().firstOutEdge();
    // Every edge asks for a source port on the east side.
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new DataProviderAdapter() {
      public Object get(Object o) {
        return PortConstraint.create(PortConstraint.EAST);
      }
    });
    final byte[] seen = new byte[1];
    OrientationLayouter ol = new OrientationLayouter(LayoutOrientation.LEFT_TO_RIGHT);
    ol.setCoreLayouter(new ColumnCore() {
      public void doLayout(LayoutGraph lg) {
        DataProvider dp = lg.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
        // The side the core sees, written to the array so the test can read it after the run.
        seen[0] = ((PortConstraint) dp.get(e)).getSide();
      }
    });
    ol.doLayout(g);
    // In the core's top-to-bottom frame, east of a left-to-right layout becomes south.
    assertEquals(PortConstraint.SOUTH, seen[0]);
    DataProvider after = g.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    // Afterwards the graph shows the constraint as originally given.
    assertEquals(PortConstraint.EAST, ((PortConstraint) after.get(e)).getSide());
  }

  /** Job 8: only the nodes marked by SELECTED_NODES are laid out. */
  @Test
  public void subgraphLayouterActsOnSelectionOnly() {
    DefaultLayoutGraph g = chain(3);
    Node[] v = g.getNodeArray();
    NodeMap sel = g.createNodeMap();
    sel.setBool(v[0], true);
    sel.setBool(v[2], true);
    // v[0] and v[2] are selected; v[1] is moved far off so any shift of it would show.
    g.addDataProvider(Layouter.SELECTED_NODES, sel);
    g.setCenter(v[1], -500, -500);
    RandomLayouter rl = new RandomLayouter();
    rl.setLayoutBounds(new Rectangle(1000, 1000, 100, 100));
    SubgraphLayouter sl = new SubgraphLayouter(rl);
    sl.doLayout(g);
    assertEquals(new YPoint(-500, -500), g.getCenter(v[1]));
    for (int i = 0; i < 3; i += 2) {
      // Selected nodes, 40 wide, must lie wholly inside the bounds from x 1000 to 1100.
      assertTrue(g.getX(v[i]) >= 1000 && g.getX(v[i]) + 40 <= 1100);
    }
    // The stage leaves all nodes and edges in the graph.
    assertEquals(3, g.nodeCount());
    assertEquals(2, g.edgeCount());

    // the same through the stage switch of a multi-stage layouter
    g.setCenter(v[0], 0, 0);
    rl.setSubgraphLayouterEnabled(true);
    rl.doLayout(g);
    assertTrue(g.getX(v[0]) >= 1000);
    assertEquals(new YPoint(-500, -500), g.getCenter(v[1]));
  }

  /** Each component is laid out apart; the components end up side by side without overlap. */
  @Test
  public void componentLayouterSeparatesComponents() {
    DefaultLayoutGraph g = chain(3);
    Node x = g.createNode();
    Node y = g.createNode();
    g.createEdge(x, y);
    g.setSize(x, 40, 20);
    g.setSize(y, 40, 20);
    ColumnCore core = new ColumnCore();
    ComponentLayouter cl = new ComponentLayouter(core);
    cl.setComponentSpacing(30);
    assertTrue(cl.canLayout(g));
    cl.doLayout(g);
    // The core ran once per component: the three-node chain and the pair x, y.
    assertEquals(2, core.calls);
    assertEquals(5, g.nodeCount());
    assertEquals(3, g.edgeCount());
    Node[] v = g.getNodeArray();
    YRectangle first = box(g, v, 0, 3);
    YRectangle second = box(g, v, 3, 5);
    // The two regions must be at least the spacing 30 apart in x or in y.
    assertTrue(first.getX() + first.getWidth() + 30 <= second.getX() + EPS
               || first.getY() + first.getHeight() + 30 <= second.getY() + EPS);
    // the core's layout inside a component is kept
    assertEquals(100, g.getCenterY(v[1]) - g.getCenterY(v[0]), EPS);

    Node z = g.createNode();
    g.createEdge(z, v[0]);
    // z joins the first component, making four nodes, which the core refuses.
    assertFalse(cl.canLayout(g));
  }

  /**
   * Union box of the nodes v[from] up to but not including v[to].
   */
  private static YRectangle box(LayoutGraph g, Node[] v, int from, int to) {
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (int i = from; i < to; i++) {
      minX = Math.min(minX, g.getX(v[i]));
      minY = Math.min(minY, g.getY(v[i]));
      maxX = Math.max(maxX, g.getX(v[i]) + g.getWidth(v[i]));
      maxY = Math.max(maxY, g.getY(v[i]) + g.getHeight(v[i]));
    }
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /** Self-loops and parallel edges are hidden from the core and routed afterwards. */
  @Test
  public void selfLoopAndParallelEdgeStages() {
    DefaultLayoutGraph g = chain(2);
    Node[] v = g.getNodeArray();
    Edge first = v[0].firstOutEdge();
    // This bend must be replaced by the core's bend.
    g.getLayout(first).addPoint(77, 77);
    Edge back = g.createEdge(v[1], v[0]);
    Edge loop = g.createEdge(v[0], v[0]);
    final ColumnCore core = new ColumnCore() {
      // Gives every edge the core sees the single bend (30,40).
      public void doLayout(LayoutGraph lg) {
        super.doLayout(lg);
        for (EdgeCursor ec = lg.edges(); ec.ok(); ec.next()) {
          lg.getLayout(ec.edge()).clearPoints();
          lg.getLayout(ec.edge()).addPoint(30, 40);
        }
      }
    };
    CanonicMultiStageLayouter ml = new CanonicMultiStageLayouter() {
      public boolean canLayoutCore(LayoutGraph lg) {
        return core.canLayout(lg);
      }

      public void doLayoutCore(LayoutGraph lg) {
        core.doLayout(lg);
      }
    };
    ml.doLayout(g);
    // Only one edge reaches the core: the parallel edge back and the self-loop are hidden.
    assertEquals(1, core.edgesSeen);
    assertEquals(3, g.edgeCount());
    // The parallel edge gets the route of the edge the core laid out.
    assertEquals(new YPoint(30, 40), g.getLayout(back).getPoint(0));
    assertEquals(3, g.getLayout(loop).pointCount());
    YPoint p = g.getLayout(loop).getPoint(1);
    // The loop's middle bend lies right of and above v[0]'s box.
    assertTrue(p.getX() > g.getX(v[0]) + g.getWidth(v[0]) && p.getY() < g.getY(v[0]));
    assertTrue(ml.getComponentLayouter() instanceof ComponentLayouter);

    ml.enableOnlyCore();
    ml.doLayout(g);
    // With only the core enabled, all three edges reach it.
    assertEquals(3, core.edgesSeen);
  }

  /** Labels reach the core as LabelLayoutData; the placed boxes become model parameters. */
  @Test
  public void labelLayoutTranslatorHandsLabelsToTheCore() {
    DefaultLayoutGraph g = chain(2);
    Node[] v = g.getNodeArray();
    g.setCenter(v[1], 200, 0);
    final Edge e = v[0].firstOutEdge();
    EdgeLabelLayoutImpl label = new EdgeLabelLayoutImpl();
    label.setBox(new YRectangle(0, 0, 20, 10));
    label.setEdgeLabelModel(new DiscreteEdgeLabelModel(DiscreteEdgeLabelModel.SIX_POS));
    label.setPreferredPlacement(LabelLayoutData.PLACEMENT_AT_TARGET);
    g.setLabelLayout(e, new EdgeLabelLayout[] {label});
    LabelLayoutTranslator lt = new LabelLayoutTranslator();
    lt.setCoreLayouter(new ColumnCore() {
      public void doLayout(LayoutGraph lg) {
        LabelLayoutData[] d = (LabelLayoutData[])
          lg.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY).get(e);
        assertEquals(LabelLayoutData.PLACEMENT_AT_TARGET, d[0].getPreferredPlacement());
        // near the target end, above the edge
        d[0].setLocation(165, -17);
      }
    });
    lt.doLayout(g);
    // The placed box maps to THEAD, the discrete position near the target above the edge.
    assertEquals(new Integer(DiscreteEdgeLabelModel.THEAD), label.getModelParameter());
    // The translator removes its data provider once done.
    assertNull(g.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY));
    assertSame(e, g.getFeature(label));
  }

  /** Job 2 (component part): two components laid out by RandomLayouter do not overlap. */
  @Test
  public void randomLayouterWithComponentStage() {
    DefaultLayoutGraph g = chain(3);
    Node x = g.createNode();
    Node y = g.createNode();
    g.setSize(x, 40, 20);
    g.setSize(y, 40, 20);
    g.createEdge(x, y);
    RandomLayouter rl = new RandomLayouter();
    rl.setLayoutBounds(new Rectangle(0, 0, 300, 300));
    rl.setComponentLayouterEnabled(true);
    assertNotNull(rl.getComponentLayouter());
    rl.doLayout(g);
    Node[] v = g.getNodeArray();
    YRectangle a = box(g, v, 0, 3);
    YRectangle b = box(g, v, 3, 5);
    // Two boxes overlap exactly when their spans overlap on both axes; this must not hold.
    assertFalse(a.getX() < b.getX() + b.getWidth() && b.getX() < a.getX() + a.getWidth()
                && a.getY() < b.getY() + b.getHeight() && b.getY() < a.getY() + a.getHeight());
  }
}
