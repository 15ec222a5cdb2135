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
   * The state of one run: arrays indexed by node and edge index.
   */
  private static class Simplex {
    final Graph graph;
    final NodeMap rankMap;
    final Node[] nodes;
    final Edge[] edges;
    final int[] rank;
    final int[] len;
    final int[] weight;
    final boolean[] tree;

    /** Node order from the roots down the spanning trees, and each node's place in it. */
    final Node[] order;
    final int[] pre;
    final int[] subtreeSize;
    final Edge[] parentEdge;
    final int[] cut;
    /** Weight of the edges leaving the node minus that of the edges entering it. */
    final int[] balance;
    int searchStart;

    Simplex(Graph g, NodeMap rankMap, EdgeMap weightMap, EdgeMap minLength) {
      graph = g;
      this.rankMap = rankMap;
      nodes = g.getNodeArray();
      int n = nodes.length;
      int m = g.edgeCount();
      edges = new Edge[m];
      rank = new int[n];
      len = new int[m];
      weight = new int[m];
      tree = new boolean[m];
      order = new Node[n];
      pre = new int[n];
      subtreeSize = new int[n];
      parentEdge = new Edge[n];
      cut = new int[m];
      balance = new int[n];
      for (int i = 0; i < n; i++) {
        rank[i] = rankMap.getInt(nodes[i]);
      }
      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int i = e.index();
        edges[i] = e;
        len[i] = minLength.getInt(e);
        weight[i] = weightMap.getInt(e);
        balance[e.source().index()] += weight[i];
        balance[e.target().index()] -= weight[i];
      }
    }

    void run() {
      makeFeasible();
      int[] start = (int[]) rank.clone();
      feasibleTree();
      layoutTree();
      for (Edge leave = leavingEdge(); leave != null; leave = leavingEdge()) {
        Edge enter = enteringEdge(leave);
        tree[leave.index()] = false;
        tree[enter.index()] = true;
        layoutTree();
      }
      // each tree comes root first in the order; its root gets back its feasible start rank
      int delta = 0;
      for (int i = 0; i < order.length; i++) {
        Node v = order[i];
        if (parentEdge[v.index()] == null) {
          delta = start[v.index()] - rank[v.index()];
        }
        rankMap.setInt(v, rank[v.index()] + delta);
      }
    }

    int slack(Edge e) {
      return rank[e.target().index()] - rank[e.source().index()] - len[e.index()];
    }

    /**
     * Raises ranks until every edge meets its minimum length (longest-path relaxation).
     */
    void makeFeasible() {
      int n = nodes.length;
      int[] queue = new int[n];
      boolean[] queued = new boolean[n];
      int[] rounds = new int[n];
      int head = 0;
      int count = n;
      for (int i = 0; i < n; i++) {
        queue[i] = i;
        queued[i] = true;
      }
      while (count > 0) {
        int v = queue[head];
        head = (head + 1) % n;
        count--;
        queued[v] = false;
        for (EdgeCursor ec = nodes[v].outEdges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          int w = e.target().index();
          if (rank[w] < rank[v] + len[e.index()]) {
            rank[w] = rank[v] + len[e.index()];
            if (!queued[w]) {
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
      int n = nodes.length;
      boolean[] inTree = new boolean[n];
      int[] members = new int[n];
      int size = 0;
      for (int root = 0; root < n; root++) {
        if (inTree[root]) {
          continue;
        }
        int first = size;
        members[size++] = root;
        inTree[root] = true;
        int scanned = first;
        while (true) {
          // grow along tight edges
          while (scanned < size) {
            Node v = nodes[members[scanned++]];
            for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
              Edge e = ec.edge();
              int w = e.opposite(v).index();
              if (!inTree[w] && slack(e) == 0) {
                tree[e.index()] = true;
                inTree[w] = true;
                members[size++] = w;
              }
            }
          }
          // the incident edge of least slack, made tight by shifting the partial tree
          Edge best = null;
          for (int i = first; i < size; i++) {
            for (EdgeCursor ec = nodes[members[i]].edges(); ec.ok(); ec.next()) {
              Edge e = ec.edge();
              if (!inTree[e.opposite(nodes[members[i]]).index()]
                  && (best == null || slack(e) < slack(best))) {
                best = e;
              }
            }
          }
          if (best == null) {
            break;
          }
          boolean sourceIn = inTree[best.source().index()];
          int delta = sourceIn ? slack(best) : -slack(best);
          for (int i = first; i < size; i++) {
            rank[members[i]] += delta;
          }
          Node w = sourceIn ? best.target() : best.source();
          tree[best.index()] = true;
          inTree[w.index()] = true;
          members[size++] = w.index();
        }
      }
    }

    /**
     * Walks the spanning trees from their roots: sets each node's rank from its parent so that
     * every tree edge is tight, numbers the nodes in preorder and computes the cut values.
     */
    void layoutTree() {
      int n = nodes.length;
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
        parentEdge[root] = null;
        int start = count;
        // depth-first through an explicit stack, so that each subtree is a run of the order
        int top = 0;
        stack[top++] = root;
        while (top > 0) {
          Node v = nodes[stack[--top]];
          pre[v.index()] = count;
          order[count++] = v;
          for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node w = e.opposite(v);
            if (tree[e.index()] && !seen[w.index()]) {
              seen[w.index()] = true;
              parentEdge[w.index()] = e;
              rank[w.index()] = e.source() == v ? rank[v.index()] + len[e.index()]
                  : rank[v.index()] - len[e.index()];
              stack[top++] = w.index();
            }
          }
        }
        // subtree sizes and cut values, children before parents
        for (int i = count - 1; i >= start; i--) {
          int v = order[i].index();
          sub[v] += balance[v];
          subtreeSize[v] += 1;
          Edge e = parentEdge[v];
          if (e != null) {
            int p = e.opposite(order[i]).index();
            sub[p] += sub[v];
            subtreeSize[p] += subtreeSize[v];
            cut[e.index()] = e.source() == order[i] ? sub[v] : -sub[v];
          }
        }
      }
    }

    /**
     * A tree edge with negative cut value, searched from where the last search stopped; null if
     * there is none and the ranks are optimal.
     */
    Edge leavingEdge() {
      int m = edges.length;
      for (int k = 0; k < m; k++) {
        int i = (searchStart + k) % m;
        if (tree[i] && cut[i] < 0) {
          searchStart = (i + 1) % m;
          return edges[i];
        }
      }
      return null;
    }

    /**
     * The non-tree edge of least slack that leads from the head side to the tail side of the tree
     * split at the leaving edge.
     */
    Edge enteringEdge(Edge leave) {
      Node child = parentEdge[leave.source().index()] == leave ? leave.source() : leave.target();
      boolean tailIsSubtree = child == leave.source();
      int low = pre[child.index()];
      int high = low + subtreeSize[child.index()];
      Edge best = null;
      for (int i = 0; i < edges.length; i++) {
        Edge e = edges[i];
        if (tree[i]) {
          continue;
        }
        int s = pre[e.source().index()];
        int t = pre[e.target().index()];
        boolean sourceIn = s >= low && s < high;
        boolean targetIn = t >= low && t < high;
        // head to tail: the source on the subtree's side exactly when the subtree is the head
        if (sourceIn != targetIn && sourceIn != tailIsSubtree
            && (best == null || slack(e) < slack(best))) {
          best = e;
        }
      }
      return best;
    }
  }
}
