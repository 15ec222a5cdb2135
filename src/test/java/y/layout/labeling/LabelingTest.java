package y.layout.labeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.DiscreteEdgeLabelModel;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelLayoutImpl;
import y.layout.LabelLayoutData;
import y.layout.LabelRanking;
import y.layout.LayoutGraph;
import y.layout.NodeLabelCandidate;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelModel;
import y.layout.NodeLayout;

public class LabelingTest {

  /** Test fixture: a label above (0), right of (1), below (2) or left of (3) its node. */
  static class SidesModel implements NodeLabelModel {
    public Object getDefaultParameter() {
      return new Integer(0);
    }

    public YPoint getLabelPlacement(YDimension size, NodeLayout n, Object param) {
      switch (((Integer) param).intValue()) {
        case 1: return new YPoint(n.getX() + n.getWidth() + 2, n.getY());
        case 2: return new YPoint(n.getX(), n.getY() + n.getHeight() + 2);
        case 3: return new YPoint(n.getX() - size.getWidth() - 2, n.getY());
        default: return new YPoint(n.getX(), n.getY() - size.getHeight() - 2);
      }
    }

    public YList getLabelCandidates(NodeLabelLayout label, NodeLayout n) {
      YList list = new YList();
      for (int i = 0; i < 4; i++) {
        Integer p = new Integer(i);
        list.add(new NodeLabelCandidate(getLabelPlacement(label.getBox(), n, p), label.getBox(), p, label));
      }
      return list;
    }

    public Object createModelParameter(YRectangle box, NodeLayout n) {
      return getDefaultParameter();
    }
  }

  /** Test fixture: a node label of fixed size. */
  static class NodeLabel implements NodeLabelLayout {
    Object param;
    LayoutGraph graph;
    Node node;

    public YRectangle getBox() {
      YDimension size = new YDimension(30, 10);
      if (param == null) {
        return new YRectangle(0, 0, 30, 10);
      }
      return new YRectangle(getLabelModel().getLabelPlacement(size, graph.getLayout(node), param), size);
    }

    public NodeLabelModel getLabelModel() {
      return new SidesModel();
    }

    public Object getModelParameter() {
      return param;
    }

    public void setModelParameter(Object param) {
      this.param = param;
    }
  }

  private DefaultLayoutGraph g;
  private Node a, b, c;
  private NodeLabel nodeLabel;
  private EdgeLabelLayoutImpl[] edgeLabels;

  /**
   * Node a (0,0,30,30) with a node label, node b (200,0,30,30) joined to a by an edge with three
   * edge labels, node c (0,60,30,30) below a.
   */
  private void build() {
    g = new DefaultLayoutGraph();
    a = g.createNode();
    b = g.createNode();
    c = g.createNode();
    g.setSize(a, 30, 30);
    g.setSize(b, 30, 30);
    g.setSize(c, 30, 30);
    g.setLocation(b, 200, 0);
    g.setLocation(c, 0, 60);
    Edge e = g.createEdge(a, b);
    nodeLabel = new NodeLabel();
    nodeLabel.graph = g;
    nodeLabel.node = a;
    g.setLabelLayout(a, nodeLabel);
    edgeLabels = new EdgeLabelLayoutImpl[3];
    for (int i = 0; i < 3; i++) {
      edgeLabels[i] = new EdgeLabelLayoutImpl();
      edgeLabels[i].setBox(new YRectangle(0, 0, 40, 12));
      edgeLabels[i].setEdgeLabelModel(new DiscreteEdgeLabelModel(DiscreteEdgeLabelModel.SIX_POS));
    }
    g.setLabelLayout(e, edgeLabels);
  }

  private void assertNoOverlaps() {
    YRectangle[] boxes = {edgeLabels[0].getBox(), edgeLabels[1].getBox(), edgeLabels[2].getBox(),
                          nodeLabel.getBox()};
    for (int i = 0; i < boxes.length; i++) {
      for (int j = i + 1; j < boxes.length; j++) {
        assertFalse(overlap(boxes[i], boxes[j]));
      }
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        assertFalse(overlap(boxes[i], new YRectangle(g.getX(v), g.getY(v), g.getWidth(v), g.getHeight(v))));
      }
    }
  }

  private static boolean overlap(YRectangle r, YRectangle s) {
    return r.getX() < s.getX() + s.getWidth() && s.getX() < r.getX() + r.getWidth()
      && r.getY() < s.getY() + s.getHeight() && s.getY() < r.getY() + r.getHeight();
  }

  /** Job 6: greedy labeling places node and edge labels without overlaps. */
  @Test
  public void greedyLabelingPlacesLabelsWithoutOverlaps() {
    build();
    GreedyMISLabeling gl = new GreedyMISLabeling();
    gl.doLayout(g);
    for (int i = 0; i < 3; i++) {
      assertNotNull(edgeLabels[i].getModelParameter());
    }
    assertNotNull(nodeLabel.getModelParameter());
    assertNoOverlaps();
  }

  /** Job 6: simulated annealing finds an overlap-free placement of the same labels. */
  @Test
  public void annealingPlacesLabelsWithoutOverlaps() {
    for (int run = 0; run < 5; run++) {
      build();
      new SALabeling().doLayout(g);
      assertNotNull(nodeLabel.getModelParameter());
      assertNoOverlaps();
    }
  }

  /** With the label ranking, labels go to the end of the edge they prefer; switches are kept. */
  @Test
  public void rankingAndSwitches() {
    build();
    edgeLabels[0].setPreferredPlacement(LabelLayoutData.PLACEMENT_AT_TARGET);
    edgeLabels[1].setPreferredPlacement(LabelLayoutData.PLACEMENT_AT_SOURCE);
    GreedyMISLabeling gl = new GreedyMISLabeling();
    gl.setProfitModel(new LabelRanking());
    gl.setPlaceNodeLabels(false);
    gl.doLayout(g);
    int p0 = ((Integer) edgeLabels[0].getModelParameter()).intValue();
    int p1 = ((Integer) edgeLabels[1].getModelParameter()).intValue();
    assertTrue(p0 == DiscreteEdgeLabelModel.THEAD || p0 == DiscreteEdgeLabelModel.TTAIL);
    assertTrue(p1 == DiscreteEdgeLabelModel.SHEAD || p1 == DiscreteEdgeLabelModel.STAIL);
    assertEquals(null, nodeLabel.getModelParameter());

    build();
    gl.setPlaceNodeLabels(true);
    gl.setPlaceEdgeLabels(false);
    gl.doLayout(g);
    assertEquals(null, edgeLabels[0].getModelParameter());
    assertEquals(new Integer(0), nodeLabel.getModelParameter());
  }

  /** Candidates that overlap a node are avoided even when they are free of other labels. */
  @Test
  public void candidatesOverNodesAreAvoided() {
    build();
    g.setLocation(c, 0, -40);
    GreedyMISLabeling gl = new GreedyMISLabeling();
    gl.setPlaceEdgeLabels(false);
    gl.doLayout(g);
    // above is taken by node c, right is the next position
    assertEquals(new Integer(1), nodeLabel.getModelParameter());
  }

  /** At temperature 0, a move that draws the chosen candidate again and is undone keeps it selected. */
  @Test
  public void undoneRedrawKeepsTheCandidateSelected() throws Exception {
    final boolean[] selected = new boolean[1];
    SALabeling sa = new SALabeling() {
      protected boolean randomLayout(LabelItem[] items, Node[] layout) {
        // every draw takes the first item and its first candidate
        m_random = new java.util.Random() {
          public int nextInt(int bound) {
            return 0;
          }
        };
        return super.randomLayout(items, layout);
      }

      protected void iterate(LabelItem[] items, Node[] layout) {
        iterateFast(items, layout, 0, items.length);
        try {
          java.lang.reflect.Field f = SALabeling.class.getDeclaredField("m_selected");
          f.setAccessible(true);
          selected[0] = ((y.base.NodeMap) f.get(this)).getBool(layout[0]);
        } catch (Exception ex) {
          throw new IllegalStateException(ex);
        }
      }
    };
    // with these costs, taking the first item's cost off the objective and adding it again rounds up
    sa.setProfitModel(new y.layout.ProfitModel() {
      public double getProfit(y.layout.LabelCandidate candidate) {
        return candidate instanceof NodeLabelCandidate ? 0.02 : 0.1;
      }
    });
    build();
    sa.doLayout(g);
    assertTrue(selected[0]);
  }
}
