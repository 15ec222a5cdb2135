package y.layout.hierarchic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

public class ClassicLayerSequencerTest {

  /**
   * a0-b0, a0-b1, a1-b0, a1-b2: the search order b0 b1 b2 has a crossing; b1 b0 b2 has none.
   */
  @Test
  public void sequencerRemovesTheCrossing() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    NodeMap layer = g.createNodeMap();
    Node[] a = {g.createNode(), g.createNode()};
    Node[] b = {g.createNode(), g.createNode(), g.createNode()};
    for (int i = 0; i < a.length; i++) {
      layer.setInt(a[i], 0);
    }
    for (int i = 0; i < b.length; i++) {
      layer.setInt(b[i], 1);
    }
    g.createEdge(a[0], b[0]);
    g.createEdge(a[0], b[1]);
    g.createEdge(a[1], b[0]);
    g.createEdge(a[1], b[2]);
    ClassicLayerSequencer sequencer = new ClassicLayerSequencer();
    sequencer.setMaximalDuration(10000);
    NodeList[] layers = sequencer.getLayers(g, layer, 2);

    assertEquals(2, layers[0].size());
    assertEquals(3, layers[1].size());
    int[] pos = new int[g.nodeCount()];
    for (int i = 0; i < layers.length; i++) {
      for (int j = 0; j < layers[i].size(); j++) {
        pos[((Node) layers[i].elementAt(j)).index()] = j;
      }
    }
    int crossings = 0;
    for (EdgeCursor e1 = g.edges(); e1.ok(); e1.next()) {
      for (EdgeCursor e2 = g.edges(); e2.ok(); e2.next()) {
        Edge f = e1.edge();
        Edge h = e2.edge();
        if ((pos[f.source().index()] - pos[h.source().index()]) * (pos[f.target().index()] - pos[h.target().index()]) < 0) {
          crossings++;
        }
      }
    }
    assertEquals(0, crossings);
    assertEquals(0, sequencer.getRecentCrossingNumber());
  }

  /**
   * A hundred sources joined to the same two nodes keep crossings, so the sequencer restarts with
   * random successor orders, which sorts the hundred edges of its temporary root.
   */
  @Test
  public void randomRestartsSortManySources() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    NodeMap layer = g.createNodeMap();
    Node b0 = g.createNode();
    Node b1 = g.createNode();
    layer.setInt(b0, 1);
    layer.setInt(b1, 1);
    for (int i = 0; i < 100; i++) {
      Node a = g.createNode();
      layer.setInt(a, 0);
      g.createEdge(a, b0);
      g.createEdge(a, b1);
    }
    ClassicLayerSequencer sequencer = new ClassicLayerSequencer();
    sequencer.setMaximalDuration(10000);
    NodeList[] layers = sequencer.getLayers(g, layer, 2);
    assertEquals(100, layers[0].size());
    assertEquals(2, layers[1].size());
  }

  /**
   * b has two in-edges from each of a0 and a1, so the weighted median of b has no spread; the
   * crossing of a0-c and a1-b makes the median sweeps run.
   */
  @Test
  public void medianOfDoubledEdges() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    NodeMap layer = g.createNodeMap();
    Node a0 = g.createNode(), a1 = g.createNode(), b = g.createNode(), c = g.createNode();
    layer.setInt(b, 1);
    layer.setInt(c, 1);
    for (int i = 0; i < 2; i++) {
      g.createEdge(a0, b);
      g.createEdge(a1, b);
    }
    g.createEdge(a0, c);
    ClassicLayerSequencer sequencer = new ClassicLayerSequencer();
    sequencer.setWeightHeuristic(ClassicLayerSequencer.MEDIAN_HEURISTIC);
    sequencer.setMaximalDuration(10000);
    assertEquals(2, sequencer.getLayers(g, layer, 2)[0].size());
  }

  /** Without a set duration the sweeps run, however long reading the graph takes. */
  @Test
  public void defaultDurationLeavesTimeForTheSweeps() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    NodeMap layer = g.createNodeMap();
    Node a0 = g.createNode(), a1 = g.createNode(), b0 = g.createNode(), b1 = g.createNode(), b2 = g.createNode();
    layer.setInt(b0, 1);
    layer.setInt(b1, 1);
    layer.setInt(b2, 1);
    g.createEdge(a0, b0);
    g.createEdge(a0, b1);
    g.createEdge(a1, b0);
    g.createEdge(a1, b2);
    // each port constraint lookup takes a few milliseconds
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        try {
          Thread.sleep(3);
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
        return null;
      }
    });
    ClassicLayerSequencer sequencer = new ClassicLayerSequencer();
    sequencer.getLayers(g, layer, 2);
    assertEquals(0, sequencer.getRecentCrossingNumber());
  }
}
