/*
 * Tests helpers of the planar package on small hand-built graphs. One test runs an upward
 * planarization and then augments it with PlanarSTGraph to a single source and sink. The others
 * check that a reused GT instance sets the outer face of a second graph, the IntDSP shortest-path
 * search over integer costs, and that FrameMaker adds and later removes a frame around a drawing.
 * Each test builds its own graph, runs one helper and asserts the resulting structure.
 */
package y.layout.planar;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.DefaultLayoutGraph;
import y.util.DataProviderAdapter;

public class PlanarToolsTest {

  @Test
  public void upwardEmbeddingBecomesAnStGraph() {
    // a cycle whose edges alternate in direction: three sources, three sinks
    Graph g = new Graph();
    Node[] v = new Node[6];
    for (int i = 0; i < 6; i++) {
      v[i] = g.createNode();
    }
    // Even node i gets the edges i -> i+1 and i -> i-1, taken modulo 6 as (i+5)%6. For example, i
    // = 0 gives 0 -> 1 and 0 -> 5, so the even nodes are sources and the odd nodes are sinks.
    for (int i = 0; i < 6; i += 2) {
      g.createEdge(v[i], v[i + 1]);
      g.createEdge(v[i], v[(i + 5) % 6]);
    }
    PlanarInformation p = new PlanarInformation(g);
    EdgeMap dir = g.createEdgeMap();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      // Every input edge is marked with direction 1 before planarization.
      dir.setInt(ec.edge(), 1);
    }
    GT gt = new GT(false);
    gt.setDirectedEdges(dir);
    gt.createPlanarization(p);
    assertTrue(gt.getHiddenEdges().isEmpty());
    PlanarSTGraph st = new PlanarSTGraph(p, dir);
    st.augment();
    st.checkST();
    assertFalse(st.getAugmentationEdges().isEmpty());
    Node s = st.getSource();
    Node t = st.getSink();
    // After augmenting, all out-edges of the source must carry direction 1 and all out-edges of
    // the sink direction 2.
    assertEquals(s.outDegree(), countDirected(s, dir, 1));
    assertEquals(t.outDegree(), countDirected(t, dir, 2));
    assertTrue(p.isPlanar());
  }

  /** The out-edges of v whose direction is d. */
  private static int countDirected(Node v, EdgeMap dir, int d) {
    int n = 0;
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      // Adds 1 for each matching out-edge and 0 otherwise.
      n += dir.getInt(ec.edge()) == d ? 1 : 0;
    }
    return n;
  }

  @Test
  public void reusedGtSetsTheOuterFaceOfTheNewGraph() {
    GT gt = new GT(false);
    // The same instance first planarizes K3 and then K4, so the assertion shows that the outer
    // face ends up on the second graph.
    gt.createPlanarization(new PlanarInformation(CombinatorialEmbedderTest.complete(3)));
    PlanarInformation p = new PlanarInformation(CombinatorialEmbedderTest.complete(4));
    gt.createPlanarization(p);
    assertTrue(p.isOuterFaceSetCorrectly());
  }

  @Test
  public void shortestPathFollowsOutgoingEdges() {
    Graph g = new Graph();
    Node[] v = new Node[5];
    for (int i = 0; i < 5; i++) {
      v[i] = g.createNode();
    }
    final Edge direct = g.createEdge(v[0], v[3]);
    g.createEdge(v[0], v[1]);
    Edge b = g.createEdge(v[1], v[2]);
    g.createEdge(v[2], v[3]);
    g.createEdge(v[3], v[0]);
    // The edge direct costs 5 and every other edge 1. The detour 0 -> 1 -> 2 -> 3 therefore costs
    // 3 and beats direct, giving a three-edge path with b in the middle.
    DataProvider cost = new DataProviderAdapter() {
      public int getInt(Object e) {
        return e == direct ? 5 : 1;
      }
    };
    // the search must leave the node data of other maps alone
    y.base.NodeMap mark = g.createNodeMap();
    // The value is set before the search and read back afterwards, to see that it survives.
    mark.set(v[3], "mark");
    IntDSP dsp = new IntDSP();
    dsp.init(g);
    EdgeList path = dsp.start(v[0], v[3], cost);
    assertEquals(3, path.size());
    assertSame(b, path.elementAt(1));
    // The edge 3 -> 0 exists and costs 1, so the reverse search returns that one edge.
    assertEquals(1, dsp.start(v[3], v[0], cost).size());
    // Node 4 has no edges, so it is unreachable and the result is null.
    assertNull(dsp.start(v[0], v[4], cost));
    assertEquals("mark", mark.get(v[3]));
    // Pairs with the earlier init call.
    dsp.dispose();
  }

  @Test
  public void shortestPathFromANodeToItselfIsEmpty() {
    Graph g = new Graph();
    Node v = g.createNode();
    IntDSP dsp = new IntDSP();
    dsp.init(g);
    // From a node to itself the result is an empty list rather than null, even with a cost
    // provider that overrides nothing.
    assertTrue(dsp.start(v, v, new DataProviderAdapter()).isEmpty());
    dsp.dispose();
  }

  @Test
  public void frameSurroundsTheGraph() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < 4; i++) {
      Node v = g.createNode();
      g.setSize(v, 20, 20);
      // The centers are (0,0), (100,0), (0,100) and (100,100), and the nodes are 20x20. The
      // drawing therefore spans -10 to 110 on both axes.
      g.setCenter(v, (i % 2) * 100, (i / 2) * 100);
    }
    // A diagonal edge from node 0 to node 3.
    g.createEdge(g.firstNode(), g.getNodeArray()[3]);
    FrameMaker fm = new FrameMaker();
    fm.createFrame(g);
    // four corner nodes plus one node for each graph node on the hull, all outside the drawing
    assertEquals(12, g.nodeCount());
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Indices from 4 on are the frame nodes. Each must lie outside the drawing box and have
      // degree 2 or 3.
      if (v.index() >= 4) {
        assertTrue(g.getCenterX(v) < -10 || g.getCenterX(v) > 110 || g.getCenterY(v) < -10 || g.getCenterY(v) > 110);
        assertEquals(v.degree() == 2 ? 2 : 3, v.degree());
      }
    }
    // Removing the frame restores the four nodes and the single diagonal edge.
    fm.deleteFrame(g);
    assertEquals(4, g.nodeCount());
    assertEquals(1, g.edgeCount());
  }
}
