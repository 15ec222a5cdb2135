/*
 * Computes breadth-first layers of a graph from a set of start nodes, following edges in both
 * directions. Every public overload ends in the four-argument getLayers. That method writes each
 * reached node's layer number into layerMap and returns the layers as an array of node lists,
 * where index i holds the nodes first reached after i steps.
 */
package y.algo;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.util.Maps;

public class Bfs {
    public static NodeList[] getLayers(Graph g, NodeList startNodes) {
        // Uses a hashed map made here for the layer numbers, so callers who only want the lists
        // need not supply one.
        return getLayers(g, startNodes, Maps.createHashedNodeMap());
    }

    public static NodeList[] getLayers(Graph g, DataProvider direction) {
        // Builds the start list from all nodes of g together with the given provider.
        return getLayers(g, new NodeList(g.nodes(), direction));
    }

    public static NodeList[] getLayers(Graph g, DataProvider direction, NodeMap layerMap) {
        return getLayers(g, new NodeList(g.nodes(), direction), layerMap);
    }

    public static NodeList[] getLayers(Graph g, NodeList startNodes, NodeMap layerMap) {
        YList nodeLists = new YList();

        // Returns before touching layerMap, so an empty graph leaves the map unchanged.
        if (g.isEmpty()) {
            return new NodeList[0];
        } else {
            NodeList curSourceNodes = new NodeList();
            NodeList nextSourceNodes;
            int curNodeLevel = 0;

            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                layerMap.set(nc.node(), null); // Not yet reached a node over at least one edge
            }

            for (NodeCursor nc = startNodes.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();

                // Start nodes form layer 0; they are numbered before the loop so edges between
                // them do not pull any of them into layer 1.
                layerMap.setInt(n, curNodeLevel);
                curSourceNodes.addLast(n);
            }

            while (!curSourceNodes.isEmpty()) { // While nodes are within the next BFS level
                // Each pass appends the finished layer, then gathers every neighbor still null in
                // layerMap as the next layer; the loop stops at the first empty layer, and an
                // empty start list gives an empty array. Example: path a-b-c started from a gives
                // [a], [b], [c] with levels 0, 1, 2, while nodes never reached keep null.
                nodeLists.addLast(curSourceNodes);
                nextSourceNodes = new NodeList();
                ++curNodeLevel;
                for (NodeCursor nc = curSourceNodes.nodes(); nc.ok(); nc.next()) { // Iterate over the sources
                    for (NodeCursor ncc = nc.node().neighbors(); ncc.ok(); ncc.next()) { // Iterate the adjacent targets
                        Node n = ncc.node();

                        if (layerMap.get(n) == null) { // Not yet reached the target over some edge
                            layerMap.setInt(n, curNodeLevel);
                            nextSourceNodes.addLast(n);
                        }
                    }
                }
                curSourceNodes = nextSourceNodes;
            }

            return (NodeList[]) nodeLists.toArray(new NodeList[nodeLists.size()]);
        }
    }
}
