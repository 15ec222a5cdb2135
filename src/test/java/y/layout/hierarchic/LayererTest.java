/*
 * Tests the layerers directly. Each layerer's assignNodeLayer writes a layer number, starting at
 * 0, into the map for every node and adds any edge it reverses to backloops. It returns the number
 * of layers. The fields g, layer and backloops are shared, so looping tests recreate each of them,
 * because the map belongs to the graph it was made from. assertAllDown then shows that after
 * reversal every edge runs from a lower layer to a higher one.
 */
package y.layout.hierarchic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.util.DataProviderAdapter;

public class LayererTest {

  private DefaultLayoutGraph g = new DefaultLayoutGraph();
  /**
   * Made from the first g; any test that replaces g must also make a new map from the new graph.
   */
  private NodeMap layer = g.createNodeMap();
  private EdgeList backloops = new EdgeList();

  private Node[] nodes(int n) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 30);
    }
    return v;
  }

  private int[] layers(Node[] v) {
    int[] result = new int[v.length];
    for (int i = 0; i < v.length; i++) {
      result[i] = layer.getInt(v[i]);
    }
    return result;
  }

  private void assertAllDown() {
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      assertTrue(layer.getInt(ec.edge().source()) < layer.getInt(ec.edge().target()));
    }
  }

  /**
   * Chain a-b-c-d, x-d, y-z-d: longest paths put the sources on top; down-shift moves x (more out
   * than in) next to d; the tight tree also pulls the group y-z down.
   */
  @Test
  public void topologicalRankingPolicies() {
    byte[] policies = {TopologicalLayerer.NO_RERANKING, TopologicalLayerer.DOWN_SHIFT, TopologicalLayerer.TIGHT_TREE};
    // Nodes are a b c d x y z. Without reranking, the sources x and y both take layer 0 and z
    // takes 1. Down-shift moves x to 2, just above d at 3. The tight tree also pulls y and z down
    // to 1 and 2.
    int[][] expected = {{0, 1, 2, 3, 0, 0, 1}, {0, 1, 2, 3, 2, 0, 1}, {0, 1, 2, 3, 2, 1, 2}};
    for (int p = 0; p < policies.length; p++) {
      g = new DefaultLayoutGraph();
      layer = g.createNodeMap();
      Node[] v = nodes(7); // a b c d x y z
      g.createEdge(v[0], v[1]);
      g.createEdge(v[1], v[2]);
      g.createEdge(v[2], v[3]);
      g.createEdge(v[4], v[3]);
      g.createEdge(v[5], v[6]);
      g.createEdge(v[6], v[3]);
      TopologicalLayerer layerer = new TopologicalLayerer();
      layerer.setRankingPolicy(policies[p]);
      // The chain a-b-c-d fixes four layers, 0 to 3, under every policy.
      assertEquals(4, layerer.assignNodeLayer(g, layer, backloops));
      int[] got = layers(v);
      for (int i = 0; i < got.length; i++) {
        assertEquals("policy " + p + " node " + i, expected[p][i], got[i]);
      }
    }
  }

  @Test
  public void topologicalBreaksCycleByReversingAnEdge() {
    Node[] v = nodes(3);
    // The edge that closes the cycle is created first, before the other two.
    Edge closing = g.createEdge(v[2], v[0]);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    assertEquals(3, new TopologicalLayerer().assignNodeLayer(g, layer, backloops));
    assertEquals(1, backloops.size());
    assertAllDown();
    Edge reversed = backloops.firstEdge();
    assertTrue(reversed.source() != reversed.target());
    // The layerer reverses exactly that closing edge, and assertAllDown shows it now runs down.
    assertSame(closing, reversed);
  }

  @Test
  public void bfsLayersByDistanceAndReversesUpwardEdges() {
    Node[] v = nodes(4);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[0], v[2]);
    g.createEdge(v[2], v[3]);
    Edge up = g.createEdge(v[3], v[1]);
    NodeMap core = g.createNodeMap();
    core.setBool(v[0], true);
    // v0, the only core node, is where the layering starts; every other layer is its distance from
    // v0, so v1 and v2 get 1 and v3 gets 2.
    g.addDataProvider(BFSLayerer.CORE_NODES, core);
    assertEquals(3, new BFSLayerer().assignNodeLayer(g, layer, backloops));
    assertEquals(0, layer.getInt(v[0]));
    assertEquals(1, layer.getInt(v[1]));
    assertEquals(1, layer.getInt(v[2]));
    assertEquals(2, layer.getInt(v[3]));
    assertEquals(1, backloops.size());
    // v3-v1 ran from layer 2 up to layer 1, so it was turned around and v1 is now its source.
    assertSame(v[1], up.source());
  }

  @Test
  public void asIsLayersByOverlappingYRangesAndReversesUpwardEdges() {
    Node[] v = nodes(3);
    g.setLocation(v[0], 0, 0);
    g.setLocation(v[1], 100, 20);
    // Nodes are 30 high, so v0 spans y 0 to 30 and v1 spans 20 to 50; their ranges overlap and
    // they share a layer. v2, at 100 to 130, gets the next layer.
    g.setLocation(v[2], 0, 100);
    Edge up = g.createEdge(v[2], v[0]);
    assertEquals(2, new AsIsLayerer().assignNodeLayer(g, layer, backloops));
    assertEquals(0, layer.getInt(v[0]));
    assertEquals(0, layer.getInt(v[1]));
    assertEquals(1, layer.getInt(v[2]));
    assertSame(up, backloops.firstEdge());
    // The upward edge is reversed in the graph and now runs from v0 to v2.
    assertSame(v[0], up.source());
  }

  @Test
  public void givenLayersCompactsTheGivenIds() {
    final Node[] v = nodes(4);
    // Ids 5, 7, 7 and 9 compact to 0, 1, 1 and 2. Order is kept and equal ids share a layer.
    final int[] ids = {5, 7, 7, 9};
    g.addDataProvider(GivenLayersLayerer.LAYER_ID_KEY, new DataProviderAdapter() {
      public int getInt(Object o) {
        for (int i = 0; i < v.length; i++) {
          if (v[i] == o) {
            return ids[i];
          }
        }
        return -1;
      }
    });
    Edge up = g.createEdge(v[3], v[1]);
    assertEquals(3, new GivenLayersLayerer().assignNodeLayer(g, layer, backloops));
    int[] got = layers(v);
    assertEquals(0, got[0]);
    assertEquals(1, got[1]);
    assertEquals(1, got[2]);
    assertEquals(2, got[3]);
    // v3-v1 went from layer 2 to layer 1, so it was reversed.
    assertSame(v[1], up.source());
  }

  /**
   * Chain a-b-c-h, and a-d-h: d may sit on layer 1 or 2; the heavier of its two edges is kept
   * short. A cycle is broken first.
   */
  @Test
  public void weightedKeepsHeavyEdgesShort() {
    for (int heavy = 0; heavy < 2; heavy++) {
      g = new DefaultLayoutGraph();
      layer = g.createNodeMap();
      backloops = new EdgeList();
      // Nodes are a b c h d. The chain a-b-c-h puts h on layer 3, leaving d free to take 1 or 2
      // between a and h.
      Node[] v = nodes(5); // a b c h d
      g.createEdge(v[0], v[1]);
      g.createEdge(v[1], v[2]);
      g.createEdge(v[2], v[3]);
      final Edge ad = g.createEdge(v[0], v[4]);
      final Edge dh = g.createEdge(v[4], v[3]);
      // The cycle is broken by reversing one edge, which the size check below confirms.
      g.createEdge(v[3], v[0]); // closes a cycle
      final Edge heavyEdge = heavy == 0 ? ad : dh;
      DataProvider weights = new DataProviderAdapter() {
        public int getInt(Object o) {
          // With ad at weight 5, placing d on 1 costs 5*1+1*2=7 and placing d on 2 costs
          // 5*2+1*1=11, so d goes to 1. With dh heavy the costs swap and d goes to 2.
          return o == heavyEdge ? 5 : 1;
        }
      };
      g.addDataProvider(WeightedLayerer.WEIGHT_KEY, weights);
      assertEquals(4, new WeightedLayerer().assignNodeLayer(g, layer, backloops));
      assertEquals(1, backloops.size());
      assertAllDown();
      assertEquals(heavy == 0 ? 1 : 2, layer.getInt(v[4]));
    }
  }
}
