/*
 * Tests path search, Dijkstra shortest paths and the network simplex rank assignment on graphs
 * small enough to check by hand. A second test runs the simplex on a large random graph. Its ranks
 * are checked for feasibility, and their cost is checked against the optimum of the dual min-cost
 * flow problem, computed by NetworkFlows.
 */
package y.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.util.DataProviders;

public class PathsTest {
  static Node n(Graph g, int i) {
    return TraversalTest.node(g, i);
  }

  /**
   * Returns the edge at position i in creation order, which is the order of the pairs given to the
   * graph.
   */
  static Edge e(Graph g, int i) {
    return (Edge) g.getEdgeList().elementAt(i);
  }

  /** Job 5: paths, shortest paths and an optimal rank assignment on hand-checked graphs. */
  @Test
  public void pathsAndRanks() {
    // 0->1->2->3 and a shortcut 0->4<-3
    Graph g = TraversalTest.graph(5, new int[] {0, 1, 1, 2, 2, 3, 0, 4, 3, 4});
    // The directed path 0->1->2->3 has 3 edges. Going from 3 back to 0 needs the undirected route
    // 3-4-0, which has 2 edges. A path from a node to itself is an empty list, not null.
    EdgeList path = Paths.findPath(g, n(g, 0), n(g, 3), true);
    assertEquals(3, path.size());
    assertSame(e(g, 0), path.firstEdge());
    assertNull(Paths.findPath(g, n(g, 3), n(g, 0), true));
    assertEquals(2, Paths.findPath(g, n(g, 3), n(g, 0), false).size());
    assertEquals(0, Paths.findPath(g, n(g, 2), n(g, 2), true).size());
    // the longest simple path runs through all five nodes
    EdgeList longPath = Paths.findLongPath(g);
    assertEquals(4, longPath.size());

    // In edge order the costs are 0->1 1, 1->2 1, 2->3 1, 0->4 1.5 and 3->4 1.
    double[] cost = {1, 1, 1, 1.5, 1};
    double[] dist = new double[5];
    Edge[] pred = new Edge[5];
    ShortestPaths.dijkstra(g, n(g, 0), true, cost, dist, pred);
    assertEquals(3, dist[3], 0);
    assertEquals(1.5, dist[4], 0);
    // Undirected from 3, the route 3-4-0 costs 1 + 1.5 = 2.5, which beats 3-2-1-0 at 3. The path
    // therefore ends with edge 3, which is 0->4.
    ShortestPaths.dijkstra(g, n(g, 3), false, cost, dist, pred);
    assertEquals(2.5, dist[0], 0);
    EdgeList sp = ShortestPaths.constructEdgePath(n(g, 3), n(g, 0), pred);
    assertEquals(2, sp.size());
    assertSame(e(g, 3), sp.lastEdge());
    // Directed from 3, only node 4 can be reached, so node 0 stays infinitely far and no path can
    // be built.
    ShortestPaths.dijkstra(g, n(g, 3), true, cost, dist, pred);
    assertEquals(Double.POSITIVE_INFINITY, dist[0], 0);
    assertNull(ShortestPaths.constructEdgePath(n(g, 3), n(g, 0), pred));

    // a->b (weight 1), b->c (1), d->c (5), each at least 1 long. Longest-path ranks put d at 0 and
    // cost 12; the optimum lifts d to 1 for 7.
    g = TraversalTest.graph(4, new int[] {0, 1, 1, 2, 3, 2});
    NodeMap rank = g.createNodeMap();
    EdgeMap weight = g.createEdgeMap();
    EdgeMap minLength = g.createEdgeMap();
    int[] w = {1, 1, 5};
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      weight.setInt(ec.edge(), w[ec.edge().index()]);
      minLength.setInt(ec.edge(), 1);
    }
    RankAssignments.simplex(g, rank, weight, minLength);
    assertEquals(0, rank.getInt(n(g, 0)));
    assertEquals(1, rank.getInt(n(g, 1)));
    assertEquals(2, rank.getInt(n(g, 2)));
    assertEquals(1, rank.getInt(n(g, 3)));
  }
  /**
   * A random graph on which pivots that change no rank can repeat for ever; the ranks must come
   * out optimal, as the minimum-cost flow of the dual problem shows: edge flows with node balances
   * of outgoing minus incoming weight, earning each edge's minimum length per unit.
   */
  @Test(timeout = 60000)
  public void simplexEndsOptimalOnDegenerateGraph() {
    // Edges always run from the lower index to the higher one, so the graph is acyclic. Self pairs
    // are skipped. A minimum length may be 0.
    Random r = new Random(1);
    int n = 2000;
    Graph g = TraversalTest.graph(n, new int[0]);
    Node[] v = g.getNodeArray();
    EdgeMap weight = g.createEdgeMap();
    EdgeMap minLength = g.createEdgeMap();
    for (int i = 0; i < 3 * n; i++) {
      int x = r.nextInt(n), y = r.nextInt(n);
      if (x != y) {
        Edge e = g.createEdge(v[Math.min(x, y)], v[Math.max(x, y)]);
        weight.setInt(e, 1 + r.nextInt(3));
        minLength.setInt(e, r.nextInt(3));
      }
    }
    NodeMap rank = g.createNodeMap();
    RankAssignments.simplex(g, rank, weight, minLength);
    int cost = 0;
    int[] supply = new int[n];
    int[] gain = new int[g.edgeCount()];
    int[] cap = new int[g.edgeCount()];
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Every edge must keep at least its minimum length.
      int length = rank.getInt(e.target()) - rank.getInt(e.source());
      assertTrue(length >= minLength.getInt(e));
      cost += weight.getInt(e) * length;
      // A node's supply is its outgoing weight minus its incoming weight.
      supply[e.source().index()] += weight.getInt(e);
      supply[e.target().index()] -= weight.getInt(e);
      // Using the negated minimum length as the cost turns the dual maximum into a minimum, which
      // is why the result is negated again below.
      gain[e.index()] = -minLength.getInt(e);
      // No edge needs more flow than all weights together, and those are at most 3 per edge over
      // at most 3n edges, so this capacity never binds.
      cap[e.index()] = 3 * 3 * n;
    }
    assertEquals(cost, -NetworkFlows.minCostFlow(g, DataProviders.createNodeDataProvider(supply),
        DataProviders.createEdgeDataProvider(cap), DataProviders.createEdgeDataProvider(gain),
        g.createEdgeMap(), g.createNodeMap()));
  }
}
