/*
 * Computes a minimum cost flow of a given amount from source to sink, working on arrays indexed by
 * edge and node index. Each round computes shortest residual distances with queue based
 * Bellman-Ford. It then repeatedly augments along paths whose arcs are tight for those distances,
 * updating the per-node inflow after each augmentation. That inflow drives the NegativeCycle
 * states, which in turn change arc costs in later searches. If the discounted costs yield a
 * negative cycle, the round falls back to plain costs.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.D;

/**
 * Min-cost flow for the networks of the Kandinsky layouters, by successive shortest paths
 * (queue based Bellman-Ford on the residual network).
 * <p>
 * Network nodes may be bound to a {@link NegativeCycle}: a pair of corner nodes whose arcs are
 * expensive on their own but cheap together. Once flow enters one node of the pair, the cycle is
 * active and arcs into the other node cost the cycle weight less; a pair with flow at both nodes
 * is filled.
 * </p>
 */
public class KandinskyMinCostFlow {
  private NodeMap labels;

  /** Node labels used in debug output, may be null. */
  public void setLabels(NodeMap labels) {
    this.labels = labels;
  }

  /**
   * Sends supply units from source to sink at minimum cost.
   * @param capacities the capacity of each arc (int)
   * @param costs the cost of one unit of flow on each arc (int)
   * @param supply the amount to send
   * @param netRef binds nodes to {@link NegativeCycle} objects, may be null
   * @param flow receives the flow of each arc (int)
   * @param maxFlow an upper bound on every capacity
   * @return the total cost of the flow
   */
  public int calcMinCostFlow(Graph net, Node source, Node sink, EdgeMap capacities, EdgeMap costs,
                             int supply, NodeMap netRef, EdgeMap flow, int maxFlow) {
    int n = net.nodeCount();
    int m = net.edgeCount();
    Edge[] arcs = new Edge[m];
    int[] cap = new int[m];
    int[] cost = new int[m];
    int[] f = new int[m];
    for (EdgeCursor ec = net.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      arcs[e.index()] = e;
      // Capacities are clamped to zero and to the larger of maxFlow and supply; e.g. capacity -2
      // becomes 0, and capacity 1000 with maxFlow 10 and supply 4 becomes 10.
      cap[e.index()] = Math.min(Math.max(0, capacities.getInt(e)), Math.max(maxFlow, supply));
      cost[e.index()] = costs.getInt(e);
    }
    int[] inflow = new int[n];
    int sent = 0;
    int total = 0;
    long[] dist = new long[n];
    // Encoding example: forward arc 0 is stored as 0 and backward use of arc 0 as -1, so the two
    // stay distinguishable.
    int[] pred = new int[n]; // arc index, negative (-i-1) for a backward residual arc
    while (sent < supply) {
      java.util.Arrays.fill(dist, Long.MAX_VALUE);
      java.util.Arrays.fill(pred, 0);
      dist[source.index()] = 0;
      boolean discount = netRef != null;
      // Discounts apply only when netRef is given and the discounted search ends without detecting
      // a cycle; the flag also decides whether the path search below uses discounts.
      if (!shortestPaths(source, n, cap, cost, f, dist, pred, netRef, inflow, discount)) {
        discount = false;
        java.util.Arrays.fill(dist, Long.MAX_VALUE);
        dist[source.index()] = 0;
        shortestPaths(source, n, cap, cost, f, dist, pred, null, inflow, false);
      }
      // Sink unreachable in the residual network: stop, which leads to the exception below because
      // sent is still short of supply.
      if (dist[sink.index()] == Long.MAX_VALUE) {
        break;
      }
      // send flow along shortest paths until none is left at these distances
      boolean found = false;
      while (sent < supply && admissiblePath(source, sink, n, cap, cost, f, dist, pred, discount ? netRef : null, inflow)) {
        found = true;
        // Bottleneck walk from sink back to source: the minimum of remaining supply, forward
        // residual capacity and flow on backward arcs; e.g. need 5, forward room 3 and backward
        // flow 2 give 2.
        int delta = supply - sent;
        for (Node v = sink; v != source; ) {
          int p = pred[v.index()];
          if (p >= 0) {
            delta = Math.min(delta, cap[p] - f[p]);
            v = arcs[p].source();
          } else {
            delta = Math.min(delta, f[-p - 1]);
            v = arcs[-p - 1].target();
          }
        }
        for (Node v = sink; v != source; ) {
          int p = pred[v.index()];
          if (p >= 0) {
            f[p] += delta;
            total += delta * cost[p];
            // inflow counts the flow entering each node, which is what the cycle states and
            // discounts read.
            inflow[v.index()] += delta;
            v = arcs[p].source();
          } else {
            f[-p - 1] -= delta;
            total -= delta * cost[-p - 1];
            // Cancelling flow on a backward arc lowers the inflow of that arc's target.
            inflow[arcs[-p - 1].target().index()] -= delta;
            v = arcs[-p - 1].target();
          }
        }
        sent += delta;
        // Recomputed after every augmentation, so later paths in the same round see the new active
        // and filled states.
        updateCycles(net, netRef, inflow);
      }
      // A reachable sink with no tight path means the distances no longer match the current costs;
      // the run ends with an exception.
      if (!found) {
        throw new RuntimeException("KandinskyMinCostFlow: negative cycle in the residual network");
      }
    }
    if (sent < supply) {
      throw new RuntimeException("KandinskyMinCostFlow: only " + sent + " of " + supply + " units can be sent");
    }
    for (int i = 0; i < m; i++) {
      flow.setInt(arcs[i], f[i]);
    }
    D.bug(this, 3, "min cost flow: value " + sent + " cost " + total);
    return total;
  }

  /**
   * Bellman-Ford (queue based) from the source over the residual arcs. Returns false if a
   * negative cycle was found (possible only with active cycle discounts).
   */
  private boolean shortestPaths(Node source, int n, int[] cap, int[] cost, int[] f, long[] dist,
                                int[] pred, NodeMap netRef, int[] inflow, boolean discount) {
    int[] count = new int[n];
    boolean[] queued = new boolean[n];
    NodeList queue = new NodeList();
    queue.add(source);
    queued[source.index()] = true;
    while (!queue.isEmpty()) {
      Node u = queue.popNode();
      int ui = u.index();
      queued[ui] = false;
      // A node dequeued more than n times implies a negative cycle in the searched costs.
      if (++count[ui] > n) {
        return false;
      }
      for (Edge e = u.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        int i = e.index();
        int t = e.target().index();
        if (f[i] < cap[i]) {
          // Entering a node of an active cycle pair may be cheaper by the cycle weight; e.g. cost
          // 3 with weight 5 gives -2.
          long d = dist[ui] + cost[i] - (discount ? cycleDiscount(e.target(), netRef, inflow) : 0);
          if (d < dist[t]) {
            dist[t] = d;
            pred[t] = i;
            if (!queued[t]) {
              queued[t] = true;
              queue.add(e.target());
            }
          }
        }
      }
      for (Edge e = u.firstInEdge(); e != null; e = e.nextInEdge()) {
        int i = e.index();
        int s = e.source().index();
        // Backward residual arc: only arcs that carry flow can be undone, at the negated cost.
        if (f[i] > 0) {
          long d = dist[ui] - cost[i] + (discount ? cycleDiscount(e.target(), netRef, inflow) : 0);
          if (d < dist[s]) {
            dist[s] = d;
            pred[s] = -i - 1;
            if (!queued[s]) {
              queued[s] = true;
              queue.add(e.source());
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Depth first search for a path from source to sink over residual arcs on which the distances
   * grow exactly by the arc costs; the path is left in pred.
   */
  private static boolean admissiblePath(Node source, Node sink, int n, int[] cap, int[] cost, int[] f,
                                        long[] dist, int[] pred, NodeMap netRef, int[] inflow) {
    // Iterative depth first search: each stack frame first walks the node's out edges as forward
    // residual arcs, then its in edges as backward ones, switching via the backward flag.
    boolean[] visited = new boolean[n];
    Node[] stack = new Node[n];
    Edge[] next = new Edge[n];
    boolean[] backward = new boolean[n];
    int top = 0;
    stack[0] = source;
    next[0] = source.firstOutEdge();
    visited[source.index()] = true;
    while (top >= 0) {
      Node u = stack[top];
      if (u == sink) {
        return true;
      }
      Edge e = next[top];
      if (e == null) {
        if (!backward[top]) {
          backward[top] = true;
          next[top] = u.firstInEdge();
        } else {
          top--;
        }
        continue;
      }
      int i = e.index();
      Node v;
      long c;
      if (!backward[top]) {
        next[top] = e.nextOutEdge();
        v = e.target();
        c = f[i] < cap[i] ? cost[i] - (netRef != null ? cycleDiscount(v, netRef, inflow) : 0) : Long.MAX_VALUE;
      } else {
        next[top] = e.nextInEdge();
        v = e.source();
        c = f[i] > 0 ? -cost[i] + (netRef != null ? cycleDiscount(e.target(), netRef, inflow) : 0) : Long.MAX_VALUE;
      }
      // Only tight arcs, where dist[u] + c equals dist[v], extend the path, and each node is
      // entered at most once per search; Long.MAX_VALUE marks an arc without residual room.
      if (c == Long.MAX_VALUE || visited[v.index()] || dist[v.index()] == Long.MAX_VALUE
          || dist[u.index()] + c != dist[v.index()]) {
        continue;
      }
      visited[v.index()] = true;
      pred[v.index()] = backward[top] ? -i - 1 : i;
      top++;
      stack[top] = v;
      next[top] = v.firstOutEdge();
      backward[top] = false;
    }
    return false;
  }

  private static int cycleDiscount(Node v, NodeMap netRef, int[] inflow) {
    Object o = netRef.get(v);
    if (o instanceof NegativeCycle) {
      NegativeCycle c = (NegativeCycle) o;
      Node other = c.opposite(v);
      // The discount is granted only when the pair is active, the opposite node already has inflow
      // and this node has none yet, so it applies to completing a pair.
      if (c.isActive() && other != null && inflow[other.index()] > 0 && inflow[v.index()] == 0) {
        return c.getWeight();
      }
    }
    return 0;
  }

  private static void updateCycles(Graph net, NodeMap netRef, int[] inflow) {
    if (netRef == null) {
      return;
    }
    for (NodeCursor nc = net.nodes(); nc.ok(); nc.next()) {
      Object o = netRef.get(nc.node());
      if (o instanceof NegativeCycle) {
        NegativeCycle c = (NegativeCycle) o;
        boolean first = inflow[c.getFirstNode().index()] > 0;
        boolean second = inflow[c.getSecondNode().index()] > 0;
        // Active when either node of the pair has inflow, filled when both do.
        c.setActive(first || second);
        c.setFilled(first && second);
      }
    }
  }
}
