/*
 * Answers yes-or-no questions about a graph's structure. Most tests pass straight to other classes
 * in this package, while the self-loop and duplicate-edge tests scan the graph directly.
 */
package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

public class GraphChecker {
    public GraphChecker() {
    }

    public static boolean isAcyclic(Graph g) {
        // The order array only gives the topological sort room to work; the sort's boolean result
        // is the answer.
        int[] order = new int[g.nodeCount()];
        return NodeOrders.topological(g, order);
    }

    public static boolean isCyclic(Graph g) {
        return !isAcyclic(g);
    }

    public static boolean isPlanar(Graph g) {
        PlanarityTester tester = new PlanarityTester();
        return tester.isPlanar(g);
    }

    public static boolean isConnected(Graph g) {
        return GraphConnectivity.isConnected(g);
    }

    public static boolean isBiconnected(Graph g) {
        return GraphConnectivity.isBiconnected(g);
    }

    public static boolean isBipartite(Graph g) {
        return Bipartitions.isBipartite(g);
    }

    public static boolean isNaryTree(Graph g, int n) {
        return Trees.isNaryTree(g, n);
    }

    public static boolean isRootedTree(Graph g) {
        return Trees.isRootedTree(g);
    }

    public static boolean isTree(Graph g) {
        return Trees.isTree(g);
    }

    public static boolean isForest(Graph g) {
        return Trees.isForest(g);
    }

    public static boolean isSelfLoopFree(Graph g) {
        EdgeCursor ec;
        for (ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (e.isSelfLoop()) {
                return false;
            }
        }

        return true;
    }

    public static boolean isSimple(Graph g) {
        // uniqueMarker remembers, for each node index, the last source whose successors included
        // that node. mark is index+1, so the zero-filled array never matches. Example: two edges
        // a->b put a's mark on b at the first edge, so the second edge finds it and the method
        // returns false. Edges a->b and b->a do not count as a pair here.
        int[] uniqueMarker = new int[g.N()];
        int mark = 0;

        NodeCursor n;
        for (n = g.nodes(); n.ok(); n.next()) {
            Node i = n.node();
            mark = i.index() + 1;

            for (NodeCursor nc = i.successors(); nc.ok(); nc.next()) {
                int si = nc.node().index();
                if (uniqueMarker[si] == mark) {
                    return false;
                }

                uniqueMarker[si] = mark;
            }
        }

        return true;
    }

    public static boolean isMultipleEdgeFree(Graph g) {
        // Same marking as isSimple but over neighbors in both directions, so a->b together with
        // b->a is also reported as a pair.
        int[] uniqueMarker = new int[g.N()];
        int mark = 0;

        NodeCursor nc;
        for (nc = g.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            mark = node.index() + 1;

            for (NodeCursor nnc = node.neighbors(); nnc.ok(); nnc.next()) {
                int neighborIndex = nnc.node().index();
                if (uniqueMarker[neighborIndex] == mark) {
                    return false;
                }

                uniqueMarker[neighborIndex] = mark;
            }
        }

        return true;
    }
}
