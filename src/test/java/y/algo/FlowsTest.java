/*
 * Tests the network flow algorithms on small graphs whose answers can be worked out by hand. It
 * checks maximum flow values against minimum cuts, flow conservation measured with outflow,
 * min-cost flows given by supplies or by a source and sink, and the potentials from TensionSolver.
 * Two regression cases cover a MaxFlow run that must end and min-cost flow with zero costs.
 */
package y.algo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.util.DataProviders;

public class FlowsTest {
  /** Flow out of the node minus flow into it. */
  static int outflow(Node v, EdgeMap flow) {
    // Sums over every edge at v, adding the flow on outgoing edges and subtracting it on incoming
    // ones. The sum is 0 at a node that conserves flow and equals the flow value at the source.
    int sum = 0;
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      sum += ec.edge().source() == v ? flow.getInt(ec.edge()) : -flow.getInt(ec.edge());
    }
    return sum;
  }

  static Node n(Graph g, int i) {
    return TraversalTest.node(g, i);
  }

  /** Job 4: max flow equals the min cut; min-cost flows; tension solver. */
  @Test
  public void flows() {
    // s=0, a=1, b=2, t=3; the cut around t is the minimum (1 + 1 = 2)
    Graph g = TraversalTest.graph(4, new int[] {0, 1, 0, 2, 1, 2, 1, 3, 2, 3});
    // Capacities in edge order are s->a 10, s->b 10, a->b 5, a->t 1 and b->t 1.
    int[] cap = {10, 10, 5, 1, 1};
    EdgeMap flow = g.createEdgeMap();
    assertEquals(2, NetworkFlows.calcMaxFlow(g, n(g, 0), n(g, 3),
        DataProviders.createEdgeDataProvider(cap), flow));
    assertEquals(2, outflow(n(g, 0), flow));
    assertEquals(0, outflow(n(g, 1), flow));
    assertEquals(0, outflow(n(g, 2), flow));
    // cut around s is the minimum (3 + 2 = 5); all paths are needed
    cap = new int[] {3, 2, 1, 2, 3};
    // With capacities s->a 3, s->b 2, a->b 1, a->t 2 and b->t 3, node a receives 3 but can send
    // only 2 to t. The third unit must cross a->b, which is edge 2.
    assertEquals(5, new MaxFlow().maxFlow(g, n(g, 0), n(g, 3),
        DataProviders.createEdgeDataProvider(cap), flow));
    assertEquals(1, flow.getInt(g.getEdgeList().elementAt(2)));

    // supply 4 at s, demand 4 at t: s->a carries 3 (cost 1 each to t, a->b->t for the third),
    // the fourth unit takes s->b at cost 4: 3 + 2 + 1 + 1 + 4 + 1 = 12
    cap = new int[] {3, 3, 2, 2, 5};
    // In the new edge order the costs are s->a 1, s->b 4, a->t 1, a->b 1 and b->t 1.
    int[] cost = {1, 4, 1, 1, 1};
    g = TraversalTest.graph(4, new int[] {0, 1, 0, 2, 1, 3, 1, 2, 2, 3});
    NodeMap supply = g.createNodeMap();
    supply.setInt(n(g, 0), 4);
    supply.setInt(n(g, 3), -4);
    assertEquals(12, NetworkFlows.minCostFlow(g, supply, DataProviders.createEdgeDataProvider(cap),
        DataProviders.createEdgeDataProvider(cost), flow, g.createNodeMap()));
    assertEquals(4, outflow(n(g, 0), flow));
    // Edge 1 is s->b, which carries the single unit that costs 4.
    assertEquals(1, flow.getInt(g.getEdgeList().elementAt(1)));
    assertEquals(5, g.edgeCount());
    // the cheapest maximum flow (6) from s to t saturates both edges out of s: 3 + 12 + 2 + 1 + 4
    assertEquals(22, NetworkFlows.minCostFlow(g, n(g, 0), n(g, 3),
        DataProviders.createEdgeDataProvider(cap), DataProviders.createEdgeDataProvider(cost), flow,
        g.createNodeMap()));
    assertEquals(6, outflow(n(g, 0), flow));

    // a->b, b->c, d->c each at least 1 long, weighted 1, 1 and 5: d goes right below c; the
    // potentials start at 0 and span three values
    g = TraversalTest.graph(4, new int[] {0, 1, 1, 2, 3, 2});
    NodeMap pot = g.createNodeMap();
    // The edges are a->b, b->c and d->c. Placing d one below c gives its edge, weighted 5, the
    // least length allowed, so the potentials are 0, 1, 2 and 1.
    int span = TensionSolver.solve(g, pot, DataProviders.createEdgeDataProvider(new int[] {1, 1, 5}),
        DataProviders.createEdgeDataProvider(new int[] {1, 1, 1}));
    assertEquals(3, span);
    assertEquals(0, pot.getInt(n(g, 0)));
    assertEquals(1, pot.getInt(n(g, 1)) - pot.getInt(n(g, 0)));
    assertEquals(1, pot.getInt(n(g, 2)) - pot.getInt(n(g, 3)));
  }

  /** Phase 1 of MaxFlow must not end while active nodes can still reach the sink. */
  @Test(timeout = 10000)
  public void maxFlowFinishesPhaseOne() {
    // The pairs list the edges; each capacity belongs to the edge at the same position. The
    // timeout turns a phase that never ends into a failure.
    Graph g = TraversalTest.graph(17, new int[] {2, 10, 15, 6, 9, 0, 2, 14, 1, 3, 4, 8, 15, 2, 15,
        2, 10, 0, 10, 15, 13, 16, 13, 10, 15, 2, 12, 13, 10, 12, 4, 7, 3, 2, 0, 8, 15, 13, 5, 1, 12,
        5, 13, 15, 4, 9, 2, 7, 4, 6, 7, 3, 11, 6, 7, 9, 11, 9, 0, 4, 13, 11, 16, 15, 16, 11, 15, 11,
        8, 1, 1, 15, 16, 8, 6, 4, 4, 14, 5, 9, 13, 12, 8, 7, 9, 13, 12, 15});
    int[] cap = {1, 3, 7, 9, 7, 4, 7, 6, 6, 6, 2, 7, 3, 5, 4, 5, 4, 2, 1, 5, 4, 7, 3, 8, 3, 5, 4,
        4, 9, 3, 4, 5, 1, 6, 7, 3, 4, 6, 5, 7, 6, 8, 1, 8};
    EdgeMap flow = g.createEdgeMap();
    assertEquals(2, NetworkFlows.calcMaxFlow(g, n(g, 0), n(g, 16),
        DataProviders.createEdgeDataProvider(cap), flow));
    // Every node other than source 0 and sink 16 must conserve flow.
    for (int i = 1; i < 16; i++) {
      assertEquals(0, outflow(n(g, i), flow));
    }
  }

  /** All costs 0: the flow goes over the real edges. */
  @Test
  public void minCostFlowWithZeroCosts() {
    // The graph is the path 0->1->2. With every cost 0, the total cost is 0, and the one unit must
    // still pass through node 1 along the edges.
    Graph g = TraversalTest.graph(3, new int[] {0, 1, 1, 2});
    NodeMap supply = g.createNodeMap();
    supply.setInt(n(g, 0), 1);
    supply.setInt(n(g, 2), -1);
    EdgeMap flow = g.createEdgeMap();
    assertEquals(0, NetworkFlows.minCostFlow(g, supply,
        DataProviders.createEdgeDataProvider(new int[] {1, 1}),
        DataProviders.createEdgeDataProvider(new int[] {0, 0}), flow, g.createNodeMap()));
    assertEquals(1, outflow(n(g, 0), flow));
    assertEquals(0, outflow(n(g, 1), flow));
  }
}
