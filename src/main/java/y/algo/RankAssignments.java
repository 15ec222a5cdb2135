/*
 * Solves the rank assignment with network simplex. The Simplex constructor copies the graph into
 * index arrays. run then calls makeFeasible to raise ranks until every edge meets its minimum
 * length, feasibleTree to build a spanning forest of tight edges, and layoutTree to recompute
 * ranks, preorder and cut values from that forest. Each pivot swaps a tree edge of negative cut
 * value for a non-tree edge and lays the forest out again. At the end each tree is shifted back to
 * its root's feasible rank and written to the map.
 */
package y.algo;

import java.util.Arrays;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.base.WrongGraphStructure;

/**
 * Rank assignments: integer ranks for the nodes of a directed graph such that each edge (v,w)
 * spans at least its minimum length, rank(w) - rank(v) >= minLength(e).
 */
public class RankAssignments {
  private RankAssignments() {
  }

  /**
   * Network simplex: assigns ranks that meet every edge's minimum length and make the weighted sum
   * of edge lengths, the sum of weight(e) * (rank(w) - rank(v)), minimal. The ranks found in the
   * rank map are the start; where they break a minimum length they are raised first. The weights
   * and minimum lengths are read as ints and the weights must not be negative. The first node of
   * each connected component keeps the rank it has once the minimum lengths are met.
   *
   * @throws WrongGraphStructure if the minimum lengths of a cycle sum up to more than 0, so that no
   *         ranks meet them.
   */
  public static void simplex(Graph g, NodeMap rank, EdgeMap weight, EdgeMap minLength) {
    new Simplex(g, rank, weight, minLength).run();
  }

  /**
   * The state of one run: nodes and edges by index, edge ends and the incident edges of each node
   * in plain arrays.
   */
  private static class Simplex {
    final NodeMap rankMap;
    /**
     * All arrays are addressed by index(), so nodes[v] is expected to be the node whose index is
     * v.
     */
    final Node[] nodes;
    final int n;
    final int m;
    final int[] source;
    final int[] target;
    final int[] len;
    final int[] weight;
    /** The edges at node v are adjEdge[adjStart[v]] to adjEdge[adjStart[v + 1] - 1]. */
    final int[] adjStart;
    final int[] adjEdge;
    final int[] rank;
    final boolean[] tree;

    /** Node order from the roots down the spanning trees, and each node's place in it. */
    final int[] order;
    final int[] pre;
    final int[] subtreeSize;
    /** The tree edge to the parent, -1 for a root. */
    final int[] parentEdge;
    /**
     * For a tree edge: the weight from the tail side to the head side of the split tree, minus the
     * weight going back.
     */
    final int[] cut;
    /** Weight of the edges leaving the node minus that of the edges entering it. */
    final int[] balance;

    Simplex(Graph g, NodeMap rankMap, EdgeMap weightMap, EdgeMap minLength) {
      this.rankMap = rankMap;
      nodes = g.getNodeArray();
      n = nodes.length;
      m = g.edgeCount();
      source = new int[m];
      target = new int[m];
      len = new int[m];
      weight = new int[m];
      adjStart = new int[n + 1];
      adjEdge = new int[2 * m];
      rank = new int[n];
      tree = new boolean[m];
      order = new int[n];
      pre = new int[n];
      subtreeSize = new int[n];
      parentEdge = new int[n];
      cut = new int[m];
      balance = new int[n];
      for (int v = 0; v < n; v++) {
        rank[v] = rankMap.getInt(nodes[v]);
      }
      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int i = e.index();
        source[i] = e.source().index();
        target[i] = e.target().index();
        len[i] = minLength.getInt(e);
        weight[i] = weightMap.getInt(e);
        // An edge of weight 3 from a to b adds 3 to a's balance and takes 3 from b's.
        balance[source[i]] += weight[i];
        balance[target[i]] -= weight[i];
        // Counts each edge at both of its ends, one slot up, so that the prefix sums below turn
        // counts into start offsets.
        adjStart[source[i] + 1]++;
        adjStart[target[i] + 1]++;
      }
      for (int v = 0; v < n; v++) {
        adjStart[v + 1] += adjStart[v];
      }
      // With edge 0 from node 0 to node 1 and edge 1 from node 1 to node 2, adjStart becomes
      // [0,1,3,4] and adjEdge becomes [0,0,1,1], so node 1 sees edges 0 and 1; a self-loop is
      // listed twice at its node.
      int[] fill = adjStart.clone();
      for (int i = 0; i < m; i++) {
        adjEdge[fill[source[i]]++] = i;
        adjEdge[fill[target[i]]++] = i;
      }
    }

    void run() {
      makeFeasible();
      // Taken after makeFeasible, because feasibleTree and the pivots shift ranks and each root is
      // restored to this value at the end.
      int[] start = rank.clone();
      feasibleTree();
      layoutTree();
      int degenerate = 0;
      for (int leave = leavingEdge(degenerate > n); leave >= 0;
          leave = leavingEdge(degenerate > n)) {
        int enter = enteringEdge(leave);
        // Measured before the swap: the pivot moves ranks by this slack, so zero means no rank
        // changes, and any pivot that does change a rank resets the count.
        degenerate = slack(enter) == 0 ? degenerate + 1 : 0;
        tree[leave] = false;
        tree[enter] = true;
        layoutTree();
      }
      // each tree comes root first in the order; its root gets back its feasible start rank
      int delta = 0;
      for (int i = 0; i < n; i++) {
        int v = order[i];
        if (parentEdge[v] < 0) {
          // A root with start rank 5 that ended at 2 gives delta 3, which is added to every node
          // of its tree, since they follow the root in the order.
          delta = start[v] - rank[v];
        }
        rankMap.setInt(nodes[v], rank[v] + delta);
      }
    }

    int slack(int e) {
      return rank[target[e]] - rank[source[e]] - len[e];
    }

    int opposite(int e, int v) {
      return source[e] == v ? target[e] : source[e];
    }

    /**
     * Raises ranks until every edge meets its minimum length (longest-path relaxation).
     */
    void makeFeasible() {
      int[] queue = new int[n];
      boolean[] queued = new boolean[n];
      int[] rounds = new int[n];
      int head = 0;
      // All nodes start queued, and the queued flags keep each node in the queue at most once, so
      // a ring buffer of n slots cannot overflow.
      int count = n;
      for (int v = 0; v < n; v++) {
        queue[v] = v;
        queued[v] = true;
      }
      while (count > 0) {
        int v = queue[head];
        head = (head + 1) % n;
        count--;
        queued[v] = false;
        for (int k = adjStart[v]; k < adjStart[v + 1]; k++) {
          int e = adjEdge[k];
          int w = target[e];
          // Only edges out of v are relaxed, and ranks only rise: with rank v = 0, rank w = 1 and
          // length 2, w goes to 2.
          if (source[e] == v && rank[w] < rank[v] + len[e]) {
            rank[w] = rank[v] + len[e];
            if (!queued[w]) {
              // A node requeued more than n times means ranks keep rising round a cycle, as a
              // self-loop of positive length makes them do.
              if (++rounds[w] > n) {
                throw new WrongGraphStructure("minimum lengths of a cycle are positive");
              }
              queued[w] = true;
              queue[(head + count) % n] = w;
              count++;
            }
          }
        }
      }
    }

    /**
     * Builds a spanning tree of tight edges for each connected component, shifting the ranks of a
     * partial tree where no tight edge leads out of it.
     */
    void feasibleTree() {
      boolean[] inTree = new boolean[n];
      int[] members = new int[n];
      int size = 0;
      for (int root = 0; root < n; root++) {
        if (inTree[root]) {
          continue;
        }
        // members[first..size) is the current component's partial tree, and scanned marks how far
        // it has been searched for tight edges.
        int first = size;
        members[size++] = root;
        inTree[root] = true;
        int scanned = first;
        while (true) {
          // grow along tight edges
          while (scanned < size) {
            int v = members[scanned++];
            for (int k = adjStart[v]; k < adjStart[v + 1]; k++) {
              int e = adjEdge[k];
              int w = opposite(e, v);
              if (!inTree[w] && slack(e) == 0) {
                tree[e] = true;
                inTree[w] = true;
                members[size++] = w;
              }
            }
          }
          // the incident edge of least slack, made tight by shifting the partial tree
          int best = -1;
          for (int i = first; i < size; i++) {
            int v = members[i];
            for (int k = adjStart[v]; k < adjStart[v + 1]; k++) {
              int e = adjEdge[k];
              // Edges with both ends in the tree are skipped, which also drops self-loops; taking
              // the least slack keeps every other boundary edge feasible after the shift.
              if (!inTree[opposite(e, v)] && (best < 0 || slack(e) < slack(best))) {
                best = e;
              }
            }
          }
          if (best < 0) {
            break;
          }
          boolean sourceIn = inTree[source[best]];
          // A source inside means the tree is raised by the slack, and a target inside means it is
          // lowered. With the source inside at rank 0, the target at 5 and length 2, the slack is
          // 3: the tree goes up 3 and the edge becomes tight.
          int delta = sourceIn ? slack(best) : -slack(best);
          for (int i = first; i < size; i++) {
            rank[members[i]] += delta;
          }
          int w = sourceIn ? target[best] : source[best];
          tree[best] = true;
          inTree[w] = true;
          members[size++] = w;
        }
      }
    }

    /**
     * Walks the spanning trees from their roots: sets each node's rank from its parent so that
     * every tree edge is tight, numbers the nodes in preorder and computes the cut values.
     */
    void layoutTree() {
      boolean[] seen = new boolean[n];
      int[] stack = new int[n];
      int[] sub = new int[n];
      Arrays.fill(subtreeSize, 0);
      int count = 0;
      for (int root = 0; root < n; root++) {
        if (seen[root]) {
          continue;
        }
        seen[root] = true;
        // The root is the lowest-index node of its component, the same node feasibleTree started
        // from.
        parentEdge[root] = -1;
        int start = count;
        // depth-first through an explicit stack, so that each subtree is a run of the order
        int top = 0;
        stack[top++] = root;
        while (top > 0) {
          int v = stack[--top];
          pre[v] = count;
          order[count++] = v;
          for (int k = adjStart[v]; k < adjStart[v + 1]; k++) {
            int e = adjEdge[k];
            int w = opposite(e, v);
            if (tree[e] && !seen[w]) {
              seen[w] = true;
              parentEdge[w] = e;
              // With length 1 and a parent at rank 4, the child gets 5 when the parent is the
              // source and 3 when it is the target.
              rank[w] = source[e] == v ? rank[v] + len[e] : rank[v] - len[e];
              stack[top++] = w;
            }
          }
        }
        // subtree sizes and cut values, children before parents
        for (int i = count - 1; i >= start; i--) {
          int v = order[i];
          // Edges inside the subtree cancel in the balance sum, leaving the weight that leaves the
          // subtree minus the weight that enters it.
          sub[v] += balance[v];
          subtreeSize[v] += 1;
          int e = parentEdge[v];
          if (e >= 0) {
            int p = opposite(e, v);
            sub[p] += sub[v];
            subtreeSize[p] += subtreeSize[v];
            // When the child is the source, its subtree is the tail side and sub is the cut value
            // as it stands; otherwise the sign flips. A leaf whose only edge, of weight 2, points
            // to its parent gets cut 2.
            cut[e] = source[e] == v ? sub[v] : -sub[v];
          }
        }
      }
    }

    /**
     * A tree edge with negative cut value, or -1 if there is none and the ranks are optimal:
     * normally one of most negative cut value. After a long run of pivots that change no rank it
     * is the one of least index, which together with the least index among equal entering edges
     * (Bland's rule) keeps such pivots from cycling.
     */
    int leavingEdge(boolean leastIndex) {
      int best = -1;
      for (int i = 0; i < m; i++) {
        if (tree[i] && cut[i] < 0 && (best < 0 || cut[i] < cut[best])) {
          best = i;
          if (leastIndex) {
            break;
          }
        }
      }
      return best;
    }

    /**
     * The non-tree edge of least slack, and of least index among those, that leads from the head
     * side to the tail side of the tree split at the leaving edge.
     */
    int enteringEdge(int leave) {
      // The end of the leaving edge whose parent edge it is lies below it, and its subtree is the
      // run of the order that starts at pre[child].
      int child = parentEdge[source[leave]] == leave ? source[leave] : target[leave];
      boolean tailIsSubtree = child == source[leave];
      int low = pre[child];
      int high = low + subtreeSize[child];
      int best = -1;
      for (int i = low; i < high; i++) {
        int v = order[i];
        for (int k = adjStart[v]; k < adjStart[v + 1]; k++) {
          int e = adjEdge[k];
          int w = pre[opposite(e, v)];
          // head to tail: the source in the subtree exactly when the subtree is the head
          if (!tree[e] && (w < low || w >= high) && (source[e] == v) != tailIsSubtree
              && (best < 0 || slack(e) < slack(best) || (slack(e) == slack(best) && e < best))) {
            best = e;
          }
        }
      }
      // A negative cut value means head-to-tail weight exceeds tail-to-head weight, and the
      // leaving edge is the only tree edge across the split, so with non-negative weights such a
      // non-tree edge exists here.
      return best;
    }
  }
}
