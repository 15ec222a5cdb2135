/*
 * Assigns node coordinates in two phases on the drawer's graph: rows of y first, then x. For x,
 * buildChainGraph groups nodes into chains, which are maximal runs of nodes with in-degree and
 * out-degree 1, and single other nodes. It links chains that sit next to each other in a layer,
 * then packs the chains left to right in topological order. balanceLayout then pulls non-chain
 * nodes towards the median of their neighbors over several up and down sweeps. The chain graph and
 * the node-to-chain map exist only during one call.
 */
package y.layout.hierarchic;

import java.util.Comparator;

import y.algo.NodeOrders;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.util.D;

/**
 * A drawer implementation that gives chains of nodes with exactly one
 * incoming and one outgoing edge a common x coordinate and then balances
 * the other nodes towards the median of their neighbors.
 */
public class LinearSegmentsDrawer extends AbstractDrawer {

    protected void assignCoordinates(NodeList[] layers,
                                     DataProvider dpLayerByNode) {
        /*
        * Assign y Coordinates
        */
        assignYCoords(graph, layers);

        /*
        * Assign x Coordinates
        */
        final Graph chainGraph = new Graph();
        // Maps each chain-graph node to the NodeList of original nodes it stands for, ordered from
        // top to bottom along the chain.
        final NodeMap chainOf = chainGraph.createNodeMap();
        buildChainGraph(graph, layers, chainGraph, chainOf);

        // An edge in the chain graph means its source chain lies left of its target chain in some
        // layer. Topological order therefore places every chain after all chains to its left.
        NodeList chains = NodeOrders.topological(chainGraph);
        // main loop
        double[] limitX = new double[layers.length];

        // limitX holds, per layer, the leftmost x where the next node's left side may start.
        // Example with width 30 and minimalNodeDistance 20 on an empty layer: chainX = 0 + 15 =
        // 15, and the limit becomes 15 + 15 + 20 = 50.
        for (NodeCursor nc = chains.nodes(); nc.ok(); nc.next()) {
            NodeList chain = (NodeList) chainOf.get(nc.node());
            // compute new position for this chain
            double chainX = 0;
            for (NodeCursor nc2 = chain.nodes(); nc2.ok(); nc2.next()) {
                Node node = nc2.node();
                // Takes the largest requirement over all layers the chain touches, so one shared
                // center x fits every layer.
                chainX = Math.max(chainX, limitX[dpLayerByNode.getInt(node)] +
                        graph.getWidth(node) / 2);
            }
            for (NodeCursor nc2 = chain.nodes(); nc2.ok(); nc2.next()) {
                Node node = nc2.node();
                // Only x changes; the center y set by assignYCoords is kept.
                graph.setCenter(node, chainX, graph.getCenterY(node));
                limitX[dpLayerByNode.getInt(node)] = chainX +
                        graph.getWidth(node) / 2 + minimalNodeDistance;
            }
        }
        balanceLayout(layers);
    }

    /**
     * Connects simple nodes to chains, which can be optimized independently, as well
     * as connects chains to each other.
     */
    void buildChainGraph(Graph graph, NodeList[] layers, Graph chainGraph, NodeMap chainOf) {
        // Starts as an empty node map; a null entry means the node has not yet been put into any
        // chain.
        NodeMap mapNodeToChain = graph.createNodeMap();
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            Node node = nc.node();
            // On the first chain node met, the walk goes up and down through in and out edges to
            // collect the whole run. Later members of the run are then skipped because they are
            // already mapped.
            if (isChainNode(node)) {
                if (mapNodeToChain.get(node) == null) {
                    // start a new chain
                    NodeList createdChain = new NodeList();
                    createdChain.add(node);
                    Node chain = chainGraph.createNode();
                    mapNodeToChain.set(node, chain);
                    Node predecessor = node.firstInEdge().source();
                    while (isChainNode(predecessor)) {
                        mapNodeToChain.set(predecessor, chain);
                        createdChain.addFirst(predecessor);
                        predecessor = predecessor.firstInEdge().source();
                    }
                    Node successor = node.firstOutEdge().target();
                    while (isChainNode(successor)) {
                        mapNodeToChain.set(successor, chain);
                        createdChain.addLast(successor);
                        successor = successor.firstOutEdge().target();
                    }
                    chainOf.set(chain, createdChain);
                }
            } else {
                // set up a chain for node
                Node chain = chainGraph.createNode();
                NodeList createdChain = new NodeList();
                createdChain.add(node);
                chainOf.set(chain, createdChain);
                mapNodeToChain.set(node, chain);
            }
            nc.next();
        }

        /* 1-based position of each chain in the last processed layer that contains it, 0 if not seen yet. */
        int[] orderedAlready = new int[graph.nodeCount()];

        // Expects every layer to be non-empty, because the ordering step below reads the first
        // node without checking.
        for (int i = 0; i < layers.length; i++) {
            NodeList layer = layers[i];
            // iterate over the layer to:
            // 1) split chains contradicting the current layer ordering
            // 2) construct the order at the chain level
            int currentOrderMax = 0;
            nc = layer.nodes();
            nc.toFirst();
            while (nc.ok()) {
                Node node = nc.node();
                Node chain = (Node) mapNodeToChain.get(node);
                if (orderedAlready[chain.index()] != 0) {
                    // The chain appeared earlier in a previous layer than a chain already met in
                    // this layer, so keeping it whole would create a cycle in the chain graph. The
                    // run from this node down is moved to a new chain.
                    if (orderedAlready[chain.index()] < currentOrderMax) {
                        // split the chain where the problem occurred
                        Node splitChain = chainGraph.createNode();
                        NodeList splitChainList = (NodeList) chainOf.get(chain);
                        NodeList splitRestList = new NodeList();
                        chainOf.set(splitChain, splitRestList);
                        for (Node current = node; isChainNode(current); current = current.firstOutEdge().target()) {
                            mapNodeToChain.set(current, splitChain);
                            splitRestList.addLast(current);
                            // Each node moved to the new chain is removed from the tail of the old
                            // list, so the old list keeps only the part above the split.
                            splitChainList.popLast();
                        }
                    } else {
                        currentOrderMax = orderedAlready[chain.index()];
                    }
                }
                nc.next();
            }
            // construct the order
            nc.toFirst();
            Node anchor = (Node) mapNodeToChain.get(nc.node());
            int currentPosition = 1;
            orderedAlready[anchor.index()] = currentPosition++;
            nc.next();
            while (nc.ok()) {
                Node nextAnchor = (Node) mapNodeToChain.get(nc.node());
                // Links consecutive chains in layer order. The check skips an edge that already
                // exists, since the same pair of chains can be neighbors in several layers.
                if (anchor.getEdgeTo(nextAnchor) == null) {
                    chainGraph.createEdge(anchor, nextAnchor);
                }
                orderedAlready[nextAnchor.index()] = currentPosition++;
                anchor = nextAnchor;
                nc.next();
            }
        }
        graph.disposeNodeMap(mapNodeToChain);
    }

    private boolean isChainNode(Node node) {
        return node.inDegree() == 1 && node.outDegree() == 1;
    }

    void balanceLayout(NodeList[] layers) {
        D.bug(this, "balanceLayout");
        // Sort in and out edges at each node by the x coordinates of
        // their respective target/source node
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            Node node = nc.node();
            node.sortOutEdges(new Comparator() {
                public int compare(Object o1, Object o2) {
                    Node t1 = ((Edge) o1).target();
                    Node t2 = ((Edge) o2).target();
                    // The difference is cast to int, so neighbors closer than one unit compare as
                    // equal.
                    return (int) (graph.getX(t1) - graph.getX(t2));
                }
            });
            node.sortInEdges(new Comparator() {
                public int compare(Object o1, Object o2) {
                    Node t1 = ((Edge) o1).source();
                    Node t2 = ((Edge) o2).source();
                    return (int) (graph.getX(t1) - graph.getX(t2));
                }
            });
            nc.next();
        }
        // Each of the three iterations does a downward sweep driven by successors, then an upward
        // sweep driven by predecessors.
        for (int iteration = 0; iteration < 3; iteration++) {
            // main balancing loop
            for (int layer = 0; layer < layers.length - 1; layer++) {
                double upperLimitX = Double.MAX_VALUE;
                NodeCursor nc2 = layers[layer].nodes();
                D.bug(this, "ROW : " + layer);
                nc2.toLast();
                // Goes right to left, so upperLimitX is the right neighbor's left x minus the
                // minimal node distance.
                while (nc2.ok()) {
                    Node node = nc2.node();
                    D.bug(this, "balancing node " + node + " old centerX = " + graph.getCenter(node).getX());
                    // Chain nodes keep the x shared with their chain and only limit their left
                    // neighbor.
                    if (!isChainNode(node)) {
                        double medianX = getMedianX(node, node.successors()) - graph.getWidth(node) / 2;
                        D.bug(this, "medianX = " + medianX + "  upperLimitX = " + upperLimitX);
                        // A node moves only to the right, and never past its right neighbor.
                        // Example: x 10, width 20, median center 60 and upper limit 100 give
                        // medianX 50 and min(50, 80) = 50, so the new x is max(10, 50) = 50.
                        double freshX = Math.max(graph.getX(node),
                                Math.min(medianX, upperLimitX - graph.getWidth(node)));
                        D.bug(this, "node " + node + " previous posX = " + graph.getX(node) + " freshX = " + freshX);
                        graph.setLocation(node, new YPoint(freshX, graph.getY(node)));
                    }
                    upperLimitX = graph.getX(node) - getMinimalNodeDistance();
                    nc2.prev();
                }
            }
            for (int layer = layers.length - 1; layer > 0; layer--) {
                double upperLimitX = Double.MAX_VALUE;
                NodeCursor nc2 = layers[layer].nodes();
                nc2.toLast();
                while (nc2.ok()) {
                    Node node = nc2.node();
                    if (!isChainNode(node)) {
                        double medianX = getMedianX(node, node.predecessors()) - graph.getWidth(node) / 2;
                        double freshX = Math.max(graph.getX(node),
                                Math.min(medianX, upperLimitX - graph.getWidth(node)));
                        graph.setLocation(node, new YPoint(freshX, graph.getY(node)));
                    }
                    upperLimitX = graph.getX(node) - getMinimalNodeDistance();
                    nc2.prev();
                }
            }
        }
    }

    double getMedianX(Node node, NodeCursor nc) {
        if (nc.ok()) {
            // Steps forward (size - 1) / 2 times, which is the lower median for an even count:
            // index 1 of 4. The neighbor edges were sorted by x above. With no neighbors the
            // node's own center is returned, so the node stays where it is.
            int distanceToMedian = (nc.size() - 1) / 2;
            while (distanceToMedian > 0) {
                nc.next();
                distanceToMedian--;
            }
            return graph.getCenter(nc.node()).getX();
        } else {
            return graph.getCenter(node).getX();
        }
    }
}
