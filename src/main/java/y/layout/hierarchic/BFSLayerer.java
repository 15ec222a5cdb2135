/*
 * Assigns layers by breadth-first distance, starting from the CORE_NODES provider's nodes if one
 * is registered, otherwise from the root found by Trees.getRoot. Edges running from a higher to a
 * lower layer are reversed and listed in backloops, so each remaining edge points downward or
 * stays within a layer.
 */
package y.layout.hierarchic;

import y.algo.Bfs;
import y.algo.Trees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

public class BFSLayerer implements Layerer {

  public static final Object CORE_NODES = new Object();

  public int assignNodeLayer(LayoutGraph graph, NodeMap layerIndex, EdgeList backloops) {
    NodeList[] levels;
    DataProvider core = graph.getDataProvider(CORE_NODES);
    if (core != null) {
      levels = Bfs.getLayers(graph, core, layerIndex);
    } else {
      NodeList roots = new NodeList();
      roots.add(Trees.getRoot(graph));
      levels = Bfs.getLayers(graph, roots, layerIndex);
    }

    backloops.clear();
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      if (layerIndex.getInt(e.source()) > layerIndex.getInt(e.target())) {
        backloops.push(e);
        graph.reverseEdge(e);
      }
      ec.next();
    }
    return levels.length;
  }
}
