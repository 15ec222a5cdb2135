/*
 * Computes connected and biconnected components, adds edges to join components, and marks the
 * nodes reachable from a start node. Connected components come from an iterative search that
 * ignores edge direction and stores a component number for each node. Biconnected components come
 * from a Dfs subclass that numbers each edge's component and flags cut nodes. toNodeListArray and
 * toEdgeListArray turn those number maps into lists, and the make methods build on the list
 * results.
 */
package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.BoundedStack;
import y.util.Maps;

public class GraphConnectivity {
    public static NodeList[] connectedComponents(Graph g) {
        // The backing array is indexed by node index, so indices must run from 0 to N-1.
        NodeMap componentID = Maps.createIndexNodeMap(new int[g.N()]);
        return toNodeListArray(g, componentID, connectedComponents(g, componentID));
    }

    public static int connectedComponents(Graph g, NodeMap componentID) {
        NodeCursor nc;

        for (nc = g.nodes(); nc.ok(); nc.next()) {
            // -1 marks a node as unlabeled, and labelComponent treats it as not yet seen.
            componentID.setInt(nc.node(), -1);
        }

        int componentCount = 0;

        // Capacity N is enough, since a node is labeled before it is pushed and so is pushed at
        // most once.
        BoundedStack stack = new BoundedStack(g.N());

        for (nc = g.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            if (componentID.getInt(node) == -1) {
                // Component numbers run from 0, in the order in which each component's first node
                // appears in g.nodes().
                labelComponent(node, stack, componentID, componentCount++);
            }
        }

        return componentCount;
    }

    public static EdgeList makeConnected(Graph g) {
        EdgeList addedEdges = new EdgeList();
        NodeList[] subGraphs = connectedComponents(g);

        for (int i = 0; i < subGraphs.length - 1; ++i) {
            // Chains the components in order: the first node of component i is joined to the last
            // node of component i+1, so k components get k-1 new edges, and zero or one component
            // gets none.
            addedEdges.add(g.createEdge(subGraphs[i].firstNode(), subGraphs[i + 1].lastNode()));
        }

        return addedEdges;
    }

    public static NodeList[] toNodeListArray(Graph g, NodeMap componentID, int componentNumber) {
        NodeList[] componentNodes = new NodeList[componentNumber];

        int i;
        for (i = 0; i < componentNumber; ++i) {
            componentNodes[i] = new NodeList();
        }

        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            // Each ID must lie in the range 0 to componentNumber-1.
            componentNodes[componentID.getInt(nc.node())].addLast(nc.node());
        }

        return componentNodes;
    }

    public static boolean isConnected(Graph g) {
        NodeMap nm = Maps.createIndexNodeMap(new int[g.N()]);
        // An empty graph has zero components and so counts as connected.
        return connectedComponents(g, nm) <= 1;
    }

    private static void labelComponent(Node start, BoundedStack stack, NodeMap componentID, int component) {
        stack.push(start);
        componentID.setInt(start, component);

        Node v;
        Edge e;
        Node w;
        while (!stack.isEmpty()) {
            v = (Node) stack.pop();

            // Out-edges and in-edges are both followed, so edge direction is ignored.
            for (e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                w = e.target();
                if (componentID.getInt(w) == -1) {
                    componentID.setInt(w, component);
                    stack.push(w);
                }
            }

            for (e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                w = e.source();
                if (componentID.getInt(w) == -1) {
                    componentID.setInt(w, component);
                    stack.push(w);
                }
            }
        }

    }

    public static EdgeList[] biconnectedComponents(Graph g) {
        EdgeMap componentID = Maps.createIndexEdgeMap(new int[g.E()]);
        return toEdgeListArray(g, componentID, biconnectedComponents(g, componentID));
    }

    public static int biconnectedComponents(Graph g, EdgeMap componentID) {
        NodeMap cutNodes = Maps.createIndexNodeMap(new boolean[g.N()]);
        return biconnectedComponents(g, componentID, cutNodes);
    }

    public static int biconnectedComponents(Graph g, EdgeMap componentID, NodeMap cutNodes) {
        GraphConnectivity.BiconnectivityFinder finder = new BiconnectivityFinder(componentID, cutNodes);
        finder.start(g);
        return finder.componentCount;
    }

    public static EdgeList[] toEdgeListArray(Graph g, EdgeMap componentID, int componentNumber) {
        EdgeList[] componentEdges = new EdgeList[componentNumber];

        int i;
        for (i = 0; i < componentNumber; ++i) {
            componentEdges[i] = new EdgeList();
        }

        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            componentEdges[componentID.getInt(ec.edge())].add(ec.edge());
        }

        return componentEdges;
    }

    public static EdgeList makeBiconnected(Graph g) {
        EdgeList addedEdges = new EdgeList();
        NodeMap cutNodes = Maps.createIndexNodeMap(new boolean[g.N()]);
        EdgeMap componentID = Maps.createIndexEdgeMap(new int[g.E()]);
        EdgeList[] components = toEdgeListArray(g, componentID, biconnectedComponents(g, componentID, cutNodes));
        // With one component or none, nothing is added. Otherwise each component may contribute
        // one attach node, and the attach nodes are joined in a chain.
        if (components.length > 1) {
            NodeList attachNodes = new NodeList();

            int i;
            for (i = 0; i < components.length; ++i) {
                EdgeList component = components[i];
                Node attachNode = null;
                // A single-edge component contributes an endpoint of degree 1, if either endpoint
                // has that degree.
                if (component.size() == 1) {
                    Edge e = component.firstEdge();
                    if (e.source().degree() == 1) {
                        attachNode = e.source();
                    } else if (e.target().degree() == 1) {
                        attachNode = e.target();
                    }
                } else {
                    EdgeCursor ec = component.edges();

                    // Scans for cut nodes on the component's edges. Finding two different ones
                    // clears attachNode and stops the scan, so only components that touch exactly
                    // one cut node stay candidates; a component with no cut node leaves it null.
                    while (ec.ok()) {
                        Edge e = ec.edge();
                        if (cutNodes.getBool(e.source())) {
                            if (attachNode == null) {
                                attachNode = e.source();
                            } else if (attachNode != e.source()) {
                                attachNode = null;
                                break;
                            }
                        }

                        if (cutNodes.getBool(e.target())) {
                            if (attachNode == null) {
                                attachNode = e.target();
                            } else if (attachNode != e.target()) {
                                attachNode = null;
                                break;
                            }
                        }

                        ec.next();
                    }

                    // Replaces the cut node with the first edge's source if that differs from it,
                    // otherwise with the first edge's target.
                    if (attachNode != null) {
                        Edge e = component.firstEdge();
                        if (e.source() != attachNode) {
                            attachNode = e.source();
                        } else {
                            attachNode = e.target();
                        }
                    }
                }

                if (attachNode != null) {
                    attachNodes.add(attachNode);
                }
            }

            // Pops the attach nodes and links each one to the one popped before it, so n attach
            // nodes yield n-1 new edges.
            Node lastNode = attachNodes.isEmpty() ? null : attachNodes.popNode();

            while (!attachNodes.isEmpty()) {
                Node node = attachNodes.popNode();
                addedEdges.push(g.createEdge(lastNode, node));
                lastNode = node;
            }
        }

        return addedEdges;
    }

    public static boolean isBiconnected(Graph g) {
        EdgeMap bccID = Maps.createIndexEdgeMap(new int[g.E()]);
        // Components are counted over edges, so a graph without edges has zero components and
        // counts as biconnected.
        return biconnectedComponents(g, bccID) <= 1;
    }

    public static void reachable(Graph g, Node n, boolean directed, boolean[] reached) {
        // reached is indexed by node index and is cleared over its whole length before marking.
        for (int i = 0; i < reached.length; ++i) {
            reached[i] = false;
        }

        markReachableByNodes(n, directed, reached);
    }

    public static void reachable(Graph g, Node n, boolean directed, boolean[] ignoredEdges, boolean[] reached) {
        for (int i = 0; i < reached.length; ++i) {
            reached[i] = false;
        }

        markReachableByEdges(n, directed, ignoredEdges, reached);
    }

    /**
     * Recursive search whose depth can reach the number of reached nodes. ignoredEdges is indexed
     * by edge index, and the edges it flags are never crossed. Directed mode uses out-edges only.
     */
    private static void markReachableByEdges(Node n, boolean directed, boolean[] ignoredEdges, boolean[] reached) {
        reached[n.index()] = true;

        EdgeCursor ec;
        for (ec = directed ? n.outEdges() : n.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (!ignoredEdges[e.index()]) {
                Node next = e.opposite(n);
                if (!reached[next.index()]) {
                    markReachableByEdges(next, directed, ignoredEdges, reached);
                }
            }
        }

    }

    /**
     * Same recursive search over successors or neighbors, with no edge filter.
     */
    private static void markReachableByNodes(Node n, boolean directed, boolean[] reached) {
        reached[n.index()] = true;

        NodeCursor nc;
        for (nc = directed ? n.successors() : n.neighbors(); nc.ok(); nc.next()) {
            Node w = nc.node();
            if (!reached[w.index()]) {
                markReachableByNodes(w, directed, reached);
            }
        }

    }

    /**
     * Low-link search for biconnected components, built on Dfs in its default undirected mode.
     * lowLink and dfsNumber are indexed by node index. edgeStack receives every traversed edge,
     * and because Dfs offers each edge once, a capacity of E is enough.
     */
    static class BiconnectivityFinder extends Dfs {
        int[] lowLink;
        int[] dfsNumber;
        BoundedStack edgeStack;
        EdgeMap edgeComponents;
        NodeMap cutNodes;
        boolean rootChildSeen;
        int componentCount;

        BiconnectivityFinder(EdgeMap edgeComponents, NodeMap cutNodes) {
            this.cutNodes = cutNodes;
            this.edgeComponents = edgeComponents;
            this.rootChildSeen = false;
        }

        public void start(Graph g) {
            this.lowLink = new int[g.nodeCount()];
            this.dfsNumber = new int[g.nodeCount()];
            this.edgeStack = new BoundedStack(g.E());
            super.start(g);
        }

        /**
         * dfsNumber is the pre-order number, starting at 1; lowLink starts equal to it and only
         * falls.
         */
        protected void preVisit(Node n, int preOrderNumber) {
            this.dfsNumber[n.index()] = this.lowLink[n.index()] = preOrderNumber;
        }

        protected void preTraverse(Edge e, Node v, boolean treeEdge) {
            this.edgeStack.push(e);
            // For a non-tree edge, w is the node being explored and v the end that was already
            // visited, so w's low link may drop to v's number.
            if (!treeEdge) {
                Node w = e.opposite(v);
                this.lowLink[w.index()] = Math.min(this.lowLink[w.index()], this.dfsNumber[v.index()]);
            }

        }

        protected void lookFurther(Node n) {
            this.rootChildSeen = false;
        }

        protected void postTraverse(Edge e, Node v) {
            Node w = e.opposite(v);
            // Here v is the finished child and w its parent. If nothing in v's subtree reaches
            // above w, the edges pushed since e, together with e itself, form one component.
            if (this.lowLink[v.index()] >= this.dfsNumber[w.index()]) {
                while (this.edgeStack.top() != e) {
                    edgeComponents.setInt(this.edgeStack.pop(), componentCount);
                }

                edgeComponents.setInt(this.edgeStack.pop(), componentCount);
                ++this.componentCount;
                // An empty stack means the component reached back to the root of the current tree.
                // The root counts as a cut node only from its second such component on;
                // rootChildSeen tracks this, and lookFurther resets it for each tree. Example: for
                // path a-b-c searched from a, finishing c gives component 0 = {b-c} with a-b still
                // stacked, so b is a cut node; finishing b gives component 1 = {a-b}, the stack
                // empties, and a is not marked.
                if (this.edgeStack.isEmpty()) {
                    if (this.rootChildSeen) {
                        cutNodes.setBool(w, true);
                    } else {
                        this.rootChildSeen = true;
                    }
                } else {
                    cutNodes.setBool(w, true);
                }
            }

            // Passes the child's low link up to the parent.
            this.lowLink[w.index()] = Math.min(this.lowLink[w.index()], this.lowLink[v.index()]);
        }
    }
}
