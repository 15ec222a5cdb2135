/*
 * Tests whether a graph's nodes can be two-colored so that no edge joins equal colors. It runs a
 * depth-first search that assigns RED or BLUE as it goes and records any edge whose ends match.
 */
package y.algo;

import java.awt.Color;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

public class Bipartitions {
    public static final Object RED = Color.red;
    public static final Object BLUE = Color.blue;

    public static boolean isBipartite(Graph g) {
        NodeMap colorMap = g.createNodeMap();
        // The color map is created only for this test and disposed before returning.
        boolean results = getBipartition(g, colorMap);
        g.disposeNodeMap(colorMap);
        return results;
    }

    public static boolean getBipartition(Graph g, NodeMap colorMap) {
        Bipartitions.BipartiteColorer colorer = new BipartiteColorer(colorMap);
        colorer.start(g);
        return colorer.bipartite;
    }

    /**
     * Each edge is seen once in preTraverse, tree edge or not: an uncolored end takes the color
     * opposite the other end, and a colored one is compared. Example: triangle a, b, c colors a
     * RED, b BLUE, c RED, then edge c-a finds RED on both ends and clears bipartite. The flag
     * never returns to true, and the search runs to completion.
     */
    static class BipartiteColorer extends Dfs {
        NodeMap colorMap;
        boolean bipartite = true;

        BipartiteColorer(NodeMap colorMap) {
            this.colorMap = colorMap;
        }

        @Override
        public void preVisit(Node node, int preOrderValue) {
            // Only roots of new search trees are still uncolored here, since preTraverse colors
            // each tree child before it is visited.
            if (colorMap.get(node) == null) {
                colorMap.set(node, RED);
            }
        }

        @Override
        public void preTraverse(Edge e, Node v, boolean tv) {
            Node u = e.opposite(v);

            if (colorMap.get(v) == null) {
                colorMap.set(v, colorMap.get(u) == RED ? BLUE : RED);
            } else if (colorMap.get(v) == colorMap.get(u)) {
                bipartite = false;
            }
        }
    }
}
