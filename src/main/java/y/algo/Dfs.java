/*
 * Runs a recursive depth-first search over a graph and reports each step through overridable
 * hooks, which subclasses use to compute their results. start creates a state map and an edge mark
 * map and visits from the start node. In look-further mode it then calls lookFurther and restarts
 * from each node that is still unvisited. Both maps are disposed at the end, so stateMap is only
 * valid inside the hooks.
 */
package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

public class Dfs {
    private Node startNode;
    private EdgeMap edgeMarks;
    private int preOrderCounter;
    private int postOrderCounter;
    private boolean lookFurtherMode;
    private boolean directedMode = false;
    protected NodeMap stateMap;
    /**
     * Unvisited is null, which the visiting code relies on for a fresh node map; GRAY marks nodes
     * still on the recursion path and BLACK marks finished ones.
     */
    protected static final Object WHITE = null;
    protected static final Object GRAY = new Object();
    protected static final Object BLACK = new Object();

    public Dfs() {
        this.lookFurtherMode = true;
    }

    public void setDirectedMode(boolean b) {
        this.directedMode = b;
    }

    public void setLookFurtherMode(boolean b) {
        this.lookFurtherMode = b;
    }

    public void start(Graph g) {
        // An empty graph has no start node, so the search does nothing.
        if (g.nodeCount() == 0) return;

        start(g, g.nodes().node());
    }

    public void start(Graph g, Node startNode) {
        Node curNode;
        NodeCursor startNodeCursor;

        stateMap = g.createNodeMap();
        edgeMarks = g.createEdgeMap();
        preOrderCounter = postOrderCounter = 0;

        visit(startNode);

        if (lookFurtherMode) {
            for (startNodeCursor = g.nodes(); startNodeCursor.ok(); startNodeCursor.next()) {
                curNode = startNodeCursor.node();

                if (stateMap.get(curNode) == null) {
                    lookFurther(curNode);
                    visit(curNode);
                }
            }
        }

        g.disposeNodeMap(stateMap);
        g.disposeEdgeMap(edgeMarks);
    }

    private void visit(Node node) {
        int curPreOrderNumber = ++preOrderCounter;

        stateMap.set(node, GRAY);
        preVisit(node, curPreOrderNumber);

        Edge e;
        Node child;

        EdgeCursor ec;
        // Directed mode follows only out-edges. Each edge is marked when first met, so in
        // undirected mode it is not walked again from its other end. tv is true for tree edges,
        // whose end was unvisited and is visited next. The hooks run in this order: preVisit, then
        // for each edge preTraverse, plus visit and postTraverse for tree edges, then postVisit
        // with pre-order and post-order numbers counted from 1.
        for (ec = this.directedMode ? node.outEdges() : node.edges(); ec.ok(); ec.next()) {
            e = ec.edge();
            if (!edgeMarks.getBool(e)) {
                edgeMarks.setBool(e, true);
                child = e.opposite(node);

                if (stateMap.get(child) == null) {
                    preTraverse(e, child, true);
                    visit(child);
                    postTraverse(e, child);
                } else {
                    preTraverse(e, child, false);
                }
            }
        }

        postVisit(node, curPreOrderNumber, ++postOrderCounter);
        stateMap.set(node, BLACK);
    }

    protected void preVisit(Node node, int preOrderValue) {
    }

    protected void postVisit(Node node, int preOrderValue, int postOrderValue) {
    }

    protected void preTraverse(Edge e, Node v, boolean tv) {
    }

    protected void postTraverse(Edge e, Node v) {
    }

    protected void lookFurther(Node n) {
    }
}
