/*
 * Gives every node a layer index so that each edge left after cycle breaking runs from a lower to
 * a higher layer. assignNodeLayer reverses cycle edges and collects them in backloops, then
 * computes longest-path ranks together with a topological order. It optionally improves the ranks
 * with downShift or tightTree and finally compacts them into consecutive layer numbers in
 * layerIndex. All steps share one rank array indexed by node index, and each step keeps every edge
 * that is not a self-loop pointing from a smaller to a larger rank.
 */
package y.layout.hierarchic;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Layers a graph by longest paths: after the cycles are broken, every node without incoming edges
 * goes to layer 0 and every other node one layer below its lowest predecessor. A ranking policy
 * may then move nodes down to shorten the edges.
 */
public class TopologicalLayerer implements Layerer {

  /** Ranking policy that keeps the longest path layering. */
  public static final byte NO_RERANKING = 0;
  /**
   * Ranking policy that moves each node with more outgoing than incoming edges down, as close
   * as possible to its successors.
   */
  public static final byte DOWN_SHIFT = 1;
  /**
   * Ranking policy that builds a feasible tight spanning tree, as the first phase of network
   * simplex does, which pulls whole groups of nodes next to each other.
   */
  public static final byte TIGHT_TREE = 2;

  /**
   * Any value other than DOWN_SHIFT or TIGHT_TREE leaves the longest path ranks as they are.
   */
  private byte rankingPolicy = TIGHT_TREE;

  /**
   * Sets the ranking policy: {@link #NO_RERANKING}, {@link #DOWN_SHIFT} or {@link #TIGHT_TREE}
   * (the default).
   */
  public void setRankingPolicy(byte policy) {
    this.rankingPolicy = policy;
  }

  public int assignNodeLayer(LayoutGraph graph, NodeMap layerIndex, EdgeList backloops) {
    // longestPath below requires an acyclic graph and throws if one is left.
    backloops.splice(EdgeReverser.reverseCycleEdges(graph));
    int[] rank = new int[graph.nodeCount()];
    // The topological order is kept for downShift, which must see every successor before its
    // predecessors.
    Node[] order = longestPath(graph, rank);
    if (rankingPolicy == DOWN_SHIFT) {
      downShift(order, rank);
    } else if (rankingPolicy == TIGHT_TREE) {
      tightTree(graph, rank);
    }
    return normalize(graph, rank, layerIndex);
  }

  /**
   * Writes the longest path layering of the acyclic graph into rank (indexed by node index) and
   * returns the nodes in topological order. Self-loops are ignored.
   */
  static Node[] longestPath(Graph graph, int[] rank) {
    int n = graph.nodeCount();
    // Self-loops are not counted here, just as they are skipped below, so a self-loop never keeps
    // its own node from being ordered.
    int[] indegree = new int[n];
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!e.isSelfLoop()) {
        indegree[e.target().index()]++;
      }
    }
    Node[] order = new Node[n];
    int head = 0;
    int tail = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      rank[nc.node().index()] = 0;
      if (indegree[nc.node().index()] == 0) {
        // order doubles as a queue: entries from head to tail are ordered but their out-edges are
        // not yet processed.
        order[tail++] = nc.node();
      }
    }
    while (head < tail) {
      Node v = order[head++];
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Node w = ec.edge().target();
        if (w == v) {
          continue;
        }
        // A node's rank is final once its indegree drops to zero, that is, after all its
        // predecessors; for example, predecessors at ranks 0 and 2 give rank 3.
        rank[w.index()] = Math.max(rank[w.index()], rank[v.index()] + 1);
        if (--indegree[w.index()] == 0) {
          order[tail++] = w;
        }
      }
    }
    // Nodes on or behind a cycle never reach indegree zero, so fewer than n nodes get ordered.
    if (tail < n) {
      throw new IllegalArgumentException("graph is not acyclic");
    }
    return order;
  }

  /**
   * Goes through the nodes from the bottom up and moves each node that has more outgoing than
   * incoming edges down to the layer right above its highest successor.
   */
  static void downShift(Node[] order, int[] rank) {
    // In reverse topological order every successor already has its final rank when v is
    // considered.
    for (int i = order.length - 1; i >= 0; i--) {
      Node v = order[i];
      int out = 0;
      int in = 0;
      // limit stays at MAX_VALUE for a node without successors; such a node has out = 0 and is
      // never moved.
      int limit = Integer.MAX_VALUE;
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Node w = ec.edge().target();
        if (w != v) {
          out++;
          limit = Math.min(limit, rank[w.index()] - 1);
        }
      }
      for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
        if (ec.edge().source() != v) {
          in++;
        }
      }
      // Moving v down lengthens fewer in-edges than the out-edges it shortens. For example, v at
      // rank 1 with one predecessor and two successors at rank 4 moves to rank 3.
      if (out > in && limit > rank[v.index()]) {
        rank[v.index()] = limit;
      }
    }
  }

  /**
   * Turns the feasible ranking into one with a tight spanning tree in each connected component:
   * the tree grows over edges of length one; then the non-tree edge with the least slack that
   * touches the tree is made tight by moving the whole tree, until the tree spans the component.
   * Each component then starts at rank 0.
   */
  static void tightTree(Graph graph, int[] rank) {
    int n = graph.nodeCount();
    // inTree is never reset, so each node joins exactly one tree, and later roots in an already
    // spanned component are skipped.
    boolean[] inTree = new boolean[n];
    Node[] tree = new Node[n];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node root = nc.node();
      if (inTree[root.index()]) {
        continue;
      }
      int size = 0;
      tree[size++] = root;
      inTree[root.index()] = true;
      int scanned = 0;
      while (true) {
        // grow the tree over tight edges
        while (scanned < size) {
          Node v = tree[scanned++];
          for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node w = e.opposite(v);
            // Slack 0 means the edge spans exactly one layer; the tree follows such edges in
            // either direction.
            if (!inTree[w.index()] && slack(e, rank) == 0) {
              inTree[w.index()] = true;
              tree[size++] = w;
            }
          }
        }
        // find the incident edge with the least slack
        Edge best = null;
        int bestSlack = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
          for (EdgeCursor ec = tree[i].edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Only edges leaving the tree count, and the slack is read afresh because the ranks
            // change every iteration.
            if (!inTree[e.opposite(tree[i]).index()] && slack(e, rank) < bestSlack) {
              best = e;
              bestSlack = slack(e, rank);
            }
          }
        }
        // No edge leaves the tree, so it spans the whole connected component.
        if (best == null) {
          break;
        }
        // The shift below makes best tight; rescanning from the start lets the tree grow over it
        // and over any other edge that became tight.
        scanned = 0;
        // the tree holds the source: move it down; it holds the target: move it up
        int delta = inTree[best.source().index()] ? bestSlack : -bestSlack;
        for (int i = 0; i < size; i++) {
          rank[tree[i].index()] += delta;
        }
      }
      // let every component start at layer 0
      int min = Integer.MAX_VALUE;
      for (int i = 0; i < size; i++) {
        min = Math.min(min, rank[tree[i].index()]);
      }
      for (int i = 0; i < size; i++) {
        rank[tree[i].index()] -= min;
      }
    }
  }

  private static int slack(Edge e, int[] rank) {
    // Length of the edge minus one, so it is 0 for an edge between adjacent ranks.
    return rank[e.target().index()] - rank[e.source().index()] - 1;
  }

  /**
   * Numbers the ranks in use 0, 1, 2, ... in their order, so that no layer stays empty, writes
   * them into layerIndex and returns the number of layers. Dropping an unused rank keeps every
   * edge pointing down.
   */
  static int normalize(Graph graph, int[] rank, NodeMap layerIndex) {
    // Without nodes, min and max would keep their initial extremes and the array size below would
    // be meaningless.
    if (graph.isEmpty()) {
      return 0;
    }
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      min = Math.min(min, rank[nc.node().index()]);
      max = Math.max(max, rank[nc.node().index()]);
    }
    // compact first marks which ranks occur, then is overwritten in place with each rank's new
    // number.
    int[] compact = new int[max - min + 1];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      compact[rank[nc.node().index()] - min] = 1;
    }
    int layers = 0;
    // Prefix count: ranks 0, 2 and 5 give marks 1,0,1,0,0,1 and numbers 0,1,1,2,2,2, so the ranks
    // map to 0, 1 and 2, and 3 layers are returned.
    for (int r = 0; r < compact.length; r++) {
      int used = compact[r];
      compact[r] = layers;
      layers += used;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      layerIndex.setInt(nc.node(), compact[rank[nc.node().index()] - min]);
    }
    return layers;
  }
}
