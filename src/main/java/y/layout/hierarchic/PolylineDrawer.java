/*
 * Computes node coordinates for a graph already split into ordered layers. assignCoordinates
 * copies the layers into arrays and records each node's slot in its layer. layoutLayers then
 * places every layer as a centred row, with the rows stacked downward. sweepUntilStable alternates
 * downward and upward sweeps that group touching nodes into chains and slide each chain toward its
 * neighbours in the adjacent layer. runIterations finally nudges single nodes toward all their
 * neighbours. After the first placement only x changes, and every move is clamped so it never
 * pushes a node closer than minimalNodeDistance to the node beside it.
 */
package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.util.D;

public class PolylineDrawer extends AbstractDrawer {

    /**
     * Upper bound on the number of forward/backward sweep pairs in sweepUntilStable.
     */
    int maxSweeps = 5;
    /**
     * Slot of each node in its layer array, indexed by node index; used to look up the left or
     * right neighbour in the same layer.
     */
    int[] nodePositionInLayer;
    /**
     * Per-node weight, reset to 50 by initializeParameters and then scaled and clamped to 0..100
     * by moveNodes.
     */
    int[] nodeWeights;
    int iterationCount = 10;
    int weightLimit;
    int totalWeight;
    /**
     * Shift last applied to each node by moveNodes; only its sign is compared with the next shift.
     */
    double[] previousShifts;
    double damping;
    /**
     * Mean horizontal offset from a node's centre to its predecessors' or successors' centres,
     * rewritten for each layer before its chains are built.
     */
    double[] barycenters;
    /**
     * Chain that currently holds each node, indexed by node index; only entries for the layer
     * being swept are current.
     */
    NodeChain[] chainOfNode;
    Node[][] layers;
    /**
     * Chains of the layer being swept, kept in left-to-right order.
     */
    YList chains;
    static final boolean debugEnabled = false;

    protected void assignCoordinates(NodeList[] layers, DataProvider edgeOrder) {
        D.bug(this, "Polyline Drawer");
        // All per-node arrays are sized by nodeCount and read through node.index(), so indices
        // must run from 0 to nodeCount-1.
        this.layers = new Node[layers.length][];
        this.nodePositionInLayer = new int[graph.nodeCount()];
        this.barycenters = new double[graph.nodeCount()];
        this.chainOfNode = new NodeChain[graph.nodeCount()];
        this.previousShifts = new double[graph.nodeCount()];
        this.nodeWeights = new int[graph.nodeCount()];

        for (int i = 0; i < layers.length; i++) {
            NodeList layer = layers[i];
            Node[] nodes = this.layers[i] = new Node[layer.size()];

            int j = 0;
            for (YCursor c = layer.cursor(); c.ok(); c.next()) {
                Node n = (Node)c.current();
                nodePositionInLayer[n.index()] = j;
                nodes[j] = n;
                ++j;
            }
        }

        // Order matters: the sweeps read positions through gapBetween and getCenter, so every node
        // must already have a location.
        layoutLayers();
        sweepUntilStable();
        runIterations();
    }

    void layoutLayers() {
        double maxCumulativeLayerWidth = 0;

        double[] cumulativeLayerWidth = new double[layers.length];
        double[] maxLayerHeight = new double[layers.length];
        for (int i = 0; i < layers.length; i++) {
            double cumulativeWidth = 0, maxHeight = 0;
            Node[] nodes = layers[i];
            for (int j = 0; j < nodes.length; j++) {
                cumulativeWidth += graph.getSize(nodes[j]).getWidth();
                maxHeight = Math.max(maxHeight, graph.getSize(nodes[j]).getHeight());
            }
            // Adds one minimalNodeDistance per gap between neighbours, e.g. three nodes give two
            // gaps.
            cumulativeWidth += (nodes.length - 1) * minimalNodeDistance;
            maxCumulativeLayerWidth = Math.max(maxCumulativeLayerWidth,
                cumulativeWidth);
            maxLayerHeight[i] = maxHeight;
            cumulativeLayerWidth[i] = cumulativeWidth;
        }

        double layerOrigin = 0;
        for (int i = 0; i < layers.length; i++) {
            // Centres the row: with a widest row of 300 and this row at 200, the first node starts
            // at x = 50.
            double x = (maxCumulativeLayerWidth - cumulativeLayerWidth[i]) / 2;
            Node[] nodes = layers[i];
            for (int j = 0; j < nodes.length; j++) {
                Node v = nodes[j];
                // Centres the node vertically in its layer band: band height 40 and node height 20
                // give y = origin + 10.
                double y = layerOrigin
                    + (maxLayerHeight[i] - graph.getSize(v).getHeight()) / 2;
                graph.setLocation(v, new YPoint(x, y));
                x += graph.getSize(v).getWidth() + minimalNodeDistance;
            }
            layerOrigin += maxLayerHeight[i] + minimalLayerDistance;
        }
    }

    void sweepUntilStable() {
        // If the first deviation is at least MAX_VALUE, old is lifted above it so the loop still
        // runs once.
        double oldObjectiveValue = Double.MAX_VALUE;
        double newObjectiveValue = totalDeviation();
        if (newObjectiveValue >= oldObjectiveValue) {
            oldObjectiveValue = newObjectiveValue + 1;
        }

        int counter = 0;
        // Stops after maxSweeps rounds or once a round fails to lower the deviation; that last
        // round's moves are kept.
        while (counter++ < maxSweeps && newObjectiveValue < oldObjectiveValue) {
            oldObjectiveValue = newObjectiveValue;
            sweepForward();
            sweepBackward();
            newObjectiveValue = totalDeviation();
        }
    }

    /**
     * Sums, per node, the absolute value of the total signed x offset to its predecessors and
     * successors. A node at 100 with a predecessor at 80 and a successor at 130 adds |-20 + 30| =
     * 10, so pulls in opposite directions cancel.
     */
    double totalDeviation() {
        double devTerm = 0, tDev = 0, bDev = 0;

        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            Node n = c.node();
            double config = graph.getCenter(n).getX();
            tDev = 0;
            bDev = 0;
            NodeCursor nc = n.predecessors();
            while (nc.ok()) {
                Node pred = nc.node();
                tDev += graph.getCenter(pred).getX() - config;
                nc.next();
            }
            nc = n.successors();
            while (nc.ok()) {
                Node succ = nc.node();
                bDev += graph.getCenter(succ).getX() - config;
                nc.next();
            }
            devTerm += Math.abs(tDev + bDev);
        }

        return devTerm;
    }

    void sweepForward() {
        // Starts at layer 1 because the upward barycenters look at predecessors in the layer
        // above.
        for (int i = 1; i < layers.length; i++) {
            Node[] nodes = layers[i];
            computeUpwardBarycenters(nodes);
            createChains(nodes);
            boolean chainsChanged = true;
            // Repeats merge passes until a whole pass merges nothing, so chains can grow over
            // several passes.
            while (chainsChanged) {
                chainsChanged = false;
                for (YCursor c = chains.cursor(); c.ok(); c.next()) {
                    NodeChain nc = ((NodeChain)c.current());
                    if (mergeChainWithNext(nc, nodes)) {
                        chainsChanged = true;
                    }
                }
            }
            adjustChainOffsets(nodes);
        }
    }

    void sweepBackward() {
        // Runs from the second-to-last layer upward, pulling each layer toward its successors
        // below.
        for (int i = layers.length - 2; i >= 0; i--) {
            Node[] nodes = layers[i];
            computeDownwardBarycenters(nodes);
            createChains(nodes);

            boolean chainsChanged = true;
            while (chainsChanged) {
                chainsChanged = false;
                for (YCursor c = chains.cursor(); c.ok(); c.next()) {
                    NodeChain nc = ((NodeChain)c.current());
                    if (mergeChainWithNext(nc, nodes)) {
                        chainsChanged = true;
                    }
                }

            }
            adjustChainOffsets(nodes);
        }
    }

    /**
     * Moves each chain by its mean barycenter. A left move is capped by the free space beyond
     * minimalNodeDistance to the left of the chain's first node, and a right move by that to the
     * right of its last node. Example: barycenter -30, gap 25, distance 10 give max(-30, -15) =
     * -15. Chains are handled left to right, so each cap sees the moves already made.
     */
    void adjustChainOffsets(Node[] nodes) {
        for (YCursor c = chains.cursor(); c.ok(); c.next()) {
            NodeChain nc = (NodeChain)c.current();
            double pos;
            double barycenter = nc.getBarycenter();
            pos = barycenter;
            if (barycenter < 0) {
                Node ln = (Node)nc.nodes.first();
                if (nodePositionInLayer[ln.index()] > 0) {
                    Node leftLeaf = nodes[nodePositionInLayer[ln.index()] - 1];
                    NodeChain leftChain = chainOfNode[leftLeaf.index()];
                    pos = Math.max(barycenter,
                        -(gapBetween(leftLeaf, ln) - minimalNodeDistance));
                }
            } else {
                Node rn = (Node)nc.nodes.last();
                if (nodePositionInLayer[rn.index()] < nodes.length - 1) {
                    Node rightLeaf = nodes[nodePositionInLayer[rn.index()] + 1];
                    NodeChain rightChain = chainOfNode[rightLeaf.index()];
                    pos = Math.min(barycenter,
                        gapBetween(rn, rightLeaf) - minimalNodeDistance);
                }
            }
            nc.moveChain(pos);
        }
    }

    /**
     * Example: centre 50 with predecessors at 40 and 80 gives (-10 + 30) / 2 = 10, a pull to the
     * right; a node with no predecessors gets 0.
     */
    void computeUpwardBarycenters(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            Node n = nodes[i];
            if (n.inDegree() != 0) {
                double nc = graph.getCenter(n).getX();
                double pos = 0;
                NodeCursor c = n.predecessors();
                while (c.ok()) {
                    Node pred = c.node();
                    pos += graph.getCenter(pred).getX() - nc;
                    c.next();
                }
                barycenters[n.index()] = pos / n.inDegree();
            } else {
                barycenters[n.index()] = 0;
            }
        }
    }

    void computeDownwardBarycenters(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            Node n = nodes[i];
            if (n.outDegree() != 0) {
                double nc = graph.getCenter(n).getX();
                double pos = 0;
                NodeCursor c = n.successors();
                while (c.ok()) {
                    Node succ = c.node();
                    pos += graph.getCenter(succ).getX() - nc;
                    c.next();
                }
                barycenters[n.index()] = pos / n.outDegree();
            } else {
                barycenters[n.index()] = 0;
            }
        }
    }

    /**
     * Starts every node of the layer in a one-node chain and points chainOfNode at it, discarding
     * chains from the previous layer.
     */
    void createChains(Node[] nodes) {
        this.chains = new YList();
        for (int i = 0; i < nodes.length; i++) {
            Node n = nodes[i];
            NodeChain nc = new NodeChain(n);
            chainOfNode[n.index()] = nc;
            chains.addLast(nc);
        }
    }

    /**
     * Appends the next chain to nc when their facing nodes are at most minimalNodeDistance apart and
     * nc pulls at least as far right as that chain. Together they then move as one block in layer
     * order. Returns true on a merge.
     */
    boolean mergeChainWithNext(NodeChain nc, Node[] nodes) {
        Node rn = (Node)nc.nodes.last();
        boolean modified = false;
        if (nodePositionInLayer[rn.index()] < nodes.length - 1) {
            Node rightLeaf = nodes[nodePositionInLayer[rn.index()] + 1];
            NodeChain rightChain = chainOfNode[rightLeaf.index()];
            // A gap no larger than minimalNodeDistance means the two nodes already touch and
            // cannot approach further.
            if (gapBetween(rn, rightLeaf) <= minimalNodeDistance) {
                // Merges when the left chain pulls right at least as hard as the right chain does,
                // e.g. 20 against -10, so both move by the mean barycenter of all their nodes.
                if (nc.getBarycenter() >= rightChain.getBarycenter()) {
                    modified = true;
                    for (YCursor lc = rightChain.nodes.cursor(); lc.ok(); lc
                        .next()) {
                        Node ln = (Node)lc.current();
                        // Appending after rn keeps the chain in layer order, so first() and last()
                        // stay its outer nodes.
                        nc.nodes.addLast(ln);
                        chainOfNode[ln.index()] = nc;
                    }
                    chains.remove(rightChain);
                }
            }
        }
        return modified;
    }

    /**
     * Free horizontal space from the right border of l to the left border of r; it is negative
     * when they overlap.
     */
    double gapBetween(Node l, Node r) {
        double dist = 0;
        double from = graph.getLocation(l).getX() + graph.getSize(l).getWidth();
        dist = graph.getLocation(r).getX() - from;
        return dist;
    }

    private void printMessage(String message) {
        System.out.println(message);
    }

    void runIterations() {
        initializeParameters();
        double oldObjectiveValue = Double.MAX_VALUE;
        double newObjectiveValue = totalDeviation();
        if (newObjectiveValue >= oldObjectiveValue) {
            oldObjectiveValue = newObjectiveValue + 1;
        }

        int counter = 0;
        // Always runs exactly iterationCount rounds of moveNodes, whatever the deviation does.
        while (counter++ < iterationCount) {
            moveNodes();
            newObjectiveValue = totalDeviation();
        }
    }

    void initializeParameters() {
        totalWeight = 50;
        weightLimit = 10;
        damping = 0.5;
        // Every node starts with weight 50 and no previous shift, so the first sign comparison
        // counts as no reversal.
        for (int i = graph.nodeCount() - 1; i >= 0; i--) {
            nodeWeights[i] = this.totalWeight;
            previousShifts[i] = 0.0;
        }
    }

    void moveNodes() {
        for (int layerNo = 0; layerNo < layers.length; layerNo++) {
            Node[] layer = layers[layerNo];
            for (int i = 0; i < layer.length; i++) {
                Node node = layer[i];
                // Pull toward the mean of all neighbours in both adjacent layers, then capped
                // against the same-layer neighbours just as in adjustChainOffsets.
                double shift = averageNeighborOffset(node);
                int weight;
                weight = nodeWeights[node.index()];

                if (shift < 0) {
                    if (nodePositionInLayer[node.index()] > 0) {
                        Node leftNeighbor = layer[nodePositionInLayer[node
                            .index()] - 1];
                        shift = Math.max(shift,
                            -(gapBetween(leftNeighbor, node) - minimalNodeDistance));
                    }
                } else {
                    if (nodePositionInLayer[node.index()] < layer.length - 1) {
                        Node rightNeighbor = layer[nodePositionInLayer[node
                            .index()] + 1];
                        shift = Math.min(shift,
                            gapBetween(node, rightNeighbor) - minimalNodeDistance);
                    }
                }

                // weight shrinks when the node stops or changes direction, grows otherwise
                if (shift == 0.0 || (shift * this.previousShifts[node.index()]) < 0) {
                    // With damping 0.5, weight 50 drops to 25 on a stop or reversal and rises to
                    // 75 otherwise; the int cast truncates.
                    weight = (int)((1.0 - damping) * weight);
                } else {
                    weight = (int)((1.0 + damping) * weight);
                }

                if (weight < 0) {
                    weight = 0;
                } else if (weight > 100) {
                    weight = 100;
                }

                // Integer division: a change of 25 in a graph of 60 nodes adds 0 to totalWeight.
                totalWeight += (weight - nodeWeights[node.index()]) / graph.nodeCount();
                // The move is applied at once, so the next node in the layer clamps against this
                // node's new position.
                graph.setLocation(node, graph.getLocation(node).moveBy(shift,
                    0));
                previousShifts[node.index()] = shift;
                nodeWeights[node.index()] = weight;
            }
        }
    }

    /**
     * Mean offset from the node's centre to its neighbours' centres: neighbours at 30 and 90
     * around a centre of 50 give (-20 + 40) / 2 = 10; a node with no edges gets 0.
     */
    double averageNeighborOffset(Node n) {
        double shift = 0;
        double nodePos = graph.getCenter(n).getX();
        if (n.degree() > 0) {
            for (NodeCursor nc = n.neighbors(); nc.ok(); nc.next()) {
                Node neighbor = nc.node();
                shift += graph.getCenter(neighbor).getX() - nodePos;
            }
            shift /= n.degree();
        }
        return shift;
    }

    /**
     * Run of consecutive nodes in one layer that move as a block; nodes stays in left-to-right
     * order.
     */
    class NodeChain {

        YList nodes;
        YList upperChains;
        YList lowerChains;
        int sortKey;
        int slack;
        boolean fixed;

        NodeChain(Node first) {
            nodes = new YList();
            this.nodes.addLast(first);
        }

        double getBarycenter() {
            double result = 0;

            for (YCursor c = nodes.cursor(); c.ok(); c.next()) {
                Node n = (Node)c.current();
                result += barycenters[n.index()];
            }

            // Mean of the members' barycenters: members at 10 and -4 give 3.
            return result / nodes.size();
        }

        /**
         * Shifts every member by the same amount, so the spacing inside the chain is kept.
         */
        void moveChain(double shift) {
            for (YCursor c = nodes.cursor(); c.ok(); c.next()) {
                Node node = (Node)c.current();
                graph.setLocation(node, graph.getLocation(node).moveBy(shift,
                    0));
            }
        }

        public boolean equals(Object o) {
            return o == this;
        }
    }

}
