/*
 * Computes single-source shortest paths by Dijkstra's method, filling caller-supplied dist and
 * pred arrays indexed by node index; constructEdgePath then reads pred backwards from a target to
 * rebuild one path as an edge list.
 */
package y.algo;

import util.priorityqueue.BHeapDoubleNodePQ;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;

/**
 * Shortest paths in graphs with non-negative edge costs.
 */
public class ShortestPaths {
  private ShortestPaths() {
  }

  /**
   * Dijkstra's algorithm from node s. The costs are indexed by edge index and must not be
   * negative; directed, edges are followed from source to target only, otherwise either way. On
   * return dist holds each node's distance from s (Double.POSITIVE_INFINITY if unreachable) and
   * pred the last edge of a shortest path to it (null for s and unreachable nodes), both indexed
   * by node index.
   */
  public static void dijkstra(Graph g, Node s, boolean directed, double[] cost, double[] dist,
      Edge[] pred) {
    // Nodes already taken from the queue have final distances and are never updated again.
    boolean[] done = new boolean[g.nodeCount()];
    for (int i = 0; i < g.nodeCount(); i++) {
      dist[i] = Double.POSITIVE_INFINITY;
      pred[i] = null;
    }
    BHeapDoubleNodePQ queue = new BHeapDoubleNodePQ(g);
    dist[s.index()] = 0;
    queue.add(s, 0);
    while (!queue.isEmpty()) {
      Node v = queue.removeMin();
      done[v.index()] = true;
      for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        // E.g. dist[v] = 3 and cost 2 give d = 5, which replaces w's distance only if it is below
        // the current value.
        double d = dist[v.index()] + cost[e.index()];
        if (!done[w.index()] && d < dist[w.index()]) {
          // A node already queued gets a lower key; a node seen for the first time is added.
          if (queue.contains(w)) {
            queue.decreasePriority(w, d);
          } else {
            queue.add(w, d);
          }
          dist[w.index()] = d;
          pred[w.index()] = e;
        }
      }
    }
    queue.dispose();
  }

  /**
   * The edges of the path from s to t that the predecessor array of {@link #dijkstra} describes,
   * in path order, or null if t was not reached.
   */
  public static EdgeList constructEdgePath(Node s, Node t, Edge[] pred) {
    EdgeList path = new EdgeList();
    Node v = t;
    // Follows pred from t back to s, so addFirst leaves the edges in s-to-t order; if s equals t
    // the list stays empty.
    while (v != s) {
      Edge e = pred[v.index()];
      if (e == null) {
        return null;
      }
      path.addFirst(e);
      v = e.opposite(v);
    }
    return path;
  }
}
