/*
 * Assigns each node a layer so that the weighted sum of edge spans is minimal, using network
 * simplex started from a longest-path ranking. Cycle edges are first handled by EdgeReverser and
 * recorded in backloops, and self-loops are hidden while ranking and unhidden before the ranks are
 * normalized into layerIndex.
 */
package y.layout.hierarchic;

import y.algo.RankAssignments;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Layers a graph so that the sum of the weighted edge lengths is minimal, where every edge spans
 * at least one layer (network simplex). Heavy edges are therefore kept short. The weights are read
 * with getInt from a DataProvider registered under {@link #WEIGHT_KEY}; without one every edge
 * weighs 1.
 */
public class WeightedLayerer implements Layerer {

  /** The key of an optional DataProvider that gives each edge an int weight. */
  public static final Object WEIGHT_KEY = "y.layout.hierarchic.WeightedLayerer.WEIGHT_KEY";

  public int assignNodeLayer(LayoutGraph graph, NodeMap layerIndex, EdgeList backloops) {
    // The cycle edges returned by EdgeReverser are moved into backloops, so the simplex below
    // works on an acyclic graph.
    backloops.splice(EdgeReverser.reverseCycleEdges(graph));

    // A self-loop has its source and target on the same rank, so it can never span the minimum
    // length of 1; left visible it would make the simplex problem infeasible.
    EdgeList selfLoops = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        selfLoops.add(ec.edge());
      }
    }
    for (EdgeCursor ec = selfLoops.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }

    // a feasible start: longest paths
    int[] rank = new int[graph.nodeCount()];
    TopologicalLayerer.longestPath(graph, rank);

    NodeMap rankMap = graph.createNodeMap();
    EdgeMap weight = graph.createEdgeMap();
    EdgeMap minLength = graph.createEdgeMap();
    DataProvider weights = graph.getDataProvider(WEIGHT_KEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // The ranks are copied into a NodeMap because RankAssignments.simplex reads and writes them
      // there; the rank array stays indexed by node index.
      rankMap.setInt(nc.node(), rank[nc.node().index()]);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // With a weight provider every edge takes its int weight from it, otherwise each weighs 1;
      // for example an edge of weight 5 spanning 3 ranks costs 15, one spanning 1 rank costs 5.
      weight.setInt(e, weights != null ? weights.getInt(e) : 1);
      minLength.setInt(e, 1);
    }
    // Every edge must keep a span of at least its minLength of 1, and the simplex lowers the sum
    // of weight times span from the feasible longest-path start.
    RankAssignments.simplex(graph, rankMap, weight, minLength);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      rank[nc.node().index()] = rankMap.getInt(nc.node());
    }
    // The temporary maps are released here; from now on the ranks live only in the rank array.
    graph.disposeNodeMap(rankMap);
    graph.disposeEdgeMap(weight);
    graph.disposeEdgeMap(minLength);

    // The self-loops are unhidden before normalizing, so the graph has all its edges again when
    // the ranks are written to layerIndex.
    for (EdgeCursor ec = selfLoops.edges(); ec.ok(); ec.next()) {
      graph.unhide(ec.edge());
    }
    return TopologicalLayerer.normalize(graph, rank, layerIndex);
  }
}
