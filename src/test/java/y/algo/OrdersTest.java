/*
 * Tests node orders and planarity. Topological numbers must rise along every edge and DFS
 * completion numbers must fall, and a cycle must be reported. An st-numbering must put every inner
 * node between a lower and a higher neighbour, with adjacent ends. The planarity tests must accept
 * K4 and grids, reject K5 and K3,3, and leave the graph unchanged.
 */
package y.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.NodeList;

public class OrdersTest {
  /**
   * Every edge runs from the lower index to the higher one. There are n(n-1)/2 edges at two ints
   * each; n = 4 gives 12 ints and 6 edges.
   */
  static Graph complete(int n) {
    int[] e = new int[n * (n - 1)];
    int k = 0;
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        e[k++] = i;
        e[k++] = j;
      }
    }
    return TraversalTest.graph(n, e);
  }

  static Graph grid(int w, int h) {
    // Node (x, y) has index y*w + x. There are h(w-1) horizontal and w(h-1) vertical edges; a 3x3
    // grid has 12.
    int[] e = new int[2 * (w * (h - 1) + h * (w - 1))];
    int k = 0;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        if (x + 1 < w) {
          e[k++] = y * w + x;
          e[k++] = y * w + x + 1;
        }
        if (y + 1 < h) {
          e[k++] = y * w + x;
          e[k++] = (y + 1) * w + x;
        }
      }
    }
    return TraversalTest.graph(w * h, e);
  }

  /** Job 3: topological, dfsCompletion and st orders; planarity of K4, grid, K5 and K3,3. */
  @Test
  public void ordersAndPlanarity() {
    // 3->1, 1->0, 3->2, 2->0
    Graph dag = TraversalTest.graph(4, new int[] {3, 1, 1, 0, 3, 2, 2, 0});
    int[] topo = new int[4];
    assertTrue(NodeOrders.topological(dag, topo));
    int[] done = new int[4];
    NodeOrders.dfsCompletion(dag, done);
    for (EdgeCursor ec = dag.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      assertTrue(topo[e.source().index()] < topo[e.target().index()]);
      assertTrue(done[e.source().index()] > done[e.target().index()]);
    }
    assertEquals(4, NodeOrders.topological(dag).size());
    // The new edge 0->3 closes the cycle 3->1->0->3, so no topological order exists.
    dag.createEdge(TraversalTest.node(dag, 0), TraversalTest.node(dag, 3));
    assertFalse(NodeOrders.topological(dag, new int[4]));

    // st-numbering of a biconnected graph: every node but the ends has a lower and a higher
    // neighbour
    Graph g = grid(3, 3);
    // The extra edge joins corners 0 and 8. The last check needs the node numbered 0 to be
    // adjacent to the last node of the order.
    g.createEdge(TraversalTest.node(g, 0), TraversalTest.node(g, 8));
    int[] st = new int[9];
    NodeOrders.st(g, st);
    NodeList order = NodeOrders.st(g);
    assertEquals(9, order.size());
    boolean[] seen = new boolean[9];
    for (int i = 0; i < 9; i++) {
      // Marking every number shows that st is a permutation of 0..8.
      seen[st[i]] = true;
      boolean lower = false, higher = false;
      for (EdgeCursor ec = TraversalTest.node(g, i).edges(); ec.ok(); ec.next()) {
        int o = st[ec.edge().opposite(TraversalTest.node(g, i)).index()];
        lower |= o < st[i];
        higher |= o > st[i];
      }
      assertTrue(st[i] == 0 || st[i] == 8 || (lower && higher));
      assertTrue(st[i] != 0 || g.getNodeArray()[i].getEdge(order.lastNode()) != null);
    }
    for (int i = 0; i < 9; i++) {
      assertTrue(seen[i]);
    }

    assertTrue(new PlanarityTester().isPlanar(complete(4)));
    assertTrue(new PlanarityTester().isPlanar(grid(3, 3)));
    assertFalse(new PlanarityTester().isPlanar(complete(5)));
    Graph k33 = TraversalTest.graph(6, new int[] {0, 3, 0, 4, 0, 5, 1, 3, 1, 4, 1, 5, 2, 3, 2, 4, 2, 5});
    assertFalse(new PlanarityTester().isPlanar(k33));
    assertTrue(GraphChecker.isPlanar(grid(4, 4)));
    // the test leaves the graph as it was
    assertEquals(9, k33.edgeCount());
    assertEquals(6, k33.nodeCount());
  }
}
