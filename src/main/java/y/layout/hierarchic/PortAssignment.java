package y.layout.hierarchic;

import java.util.Arrays;
import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 *
 * For each node of each layer sorts its outgoing edges according to the sorting of their targets and sorts the
 * incoming edges according to the sorting of their sources.
 * <br>After this step source port and target port of each edge is assigned to a fixed position on the corresponding node,
 * unless the data provider returns a value for that node.
 */
public class PortAssignment {

    /**
     * Sorts the edges of every node and places their ports evenly along the node's border.
     * The order of the nodes is determined by the order of the nodes in the incoming arrays. 
     * @param layout the {@link LayoutGraph} to layout
     * @param layers the nodes of the layout, stored in for each layer one NodeList
     * @param outOrder nodes for which it returns a value keep their ports
     */
    public static void assignPorts(LayoutGraph layout, NodeList[] layers, DataProvider outOrder) {

        // determine for each node its position within its layer
        int[] positionInLayer = new int[layout.nodeCount()];
        // Rank of each node within its layer; the comparators compare these ranks.
        for (int layer = 0; layer < layers.length; layer++) {

            int position = 0;
            NodeCursor nc = layers[layer].nodes();
            while (nc.ok()) {

                positionInLayer[nc.node().index()] = position;
                nc.next();
                ++position;
            }
        }

        // comparators to sort incoming and outgoing edges
        PortOrderComparator incomingComparator = new PortOrderComparator(positionInLayer, true);
        // In-edges are ordered by source rank and out-edges by target rank. Ports then follow the
        // left-to-right order of the nodes at the other end.
        PortOrderComparator outgoingComparator = new PortOrderComparator(positionInLayer, false);

        // sorting
        NodeCursor nc = layout.nodes();
        while (nc.ok()) {
            Node node = nc.node();
            // Sorting changes the nodes' edge lists, and placePortsEvenly then follows that order.
            node.sortOutEdges(outgoingComparator);
            node.sortInEdges(incomingComparator);
            nc.next();
        }

        placePortsEvenly(layout, outOrder);
    }

    /**
     * Source ports go on the bottom border and target ports on the top, each centred in an equal
     * slice. Width 30 with 3 edges gives x+5, x+15, x+25. outOrder must be non-null, and nodes for
     * which it returns a value keep their ports.
     */
    private static void placePortsEvenly(LayoutGraph layout, DataProvider outOrder) {
        NodeCursor nc = layout.nodes();
        while (nc.ok()) {
            Node node = nc.node();
            double width = layout.getWidth(node);
            if (node.outDegree() > 0 && outOrder.get(node) == null) {
                // place ports evenly
                double spacing = width / node.outDegree();
                double x = layout.getX(node) + (spacing / 2.0d);
                EdgeCursor ec = node.outEdges();
                while (ec.ok()) {
                    layout.setSourcePointAbs(ec.edge(), new YPoint(x, layout.getY(node) + layout.getHeight(node)));
                    x += spacing;
                    ec.next();
                }
            }
            if (node.inDegree() > 0 && outOrder.get(node) == null) {
                // place ports evenly
                double spacing = width / node.inDegree();
                double x = layout.getX(node) + (spacing / 2.0d);
                EdgeCursor ec = node.inEdges();
                while (ec.ok()) {
                    layout.setTargetPointAbs(ec.edge(), new YPoint(x, layout.getY(node)));
                    x += spacing;
                    ec.next();
                }

            }

            nc.next();
        }
    }

    /**
     * Same placement, but the order comes from the given comparators and the nodes' edge lists are
     * left unchanged. One buffer of edgeCount entries suffices, since one side of one node never
     * has more edges.
     */
    public static void assignPorts(LayoutGraph layout, DataProvider outOrder, Comparator inOrder, Comparator outOrderComparator) {
        Edge[] edges = new Edge[layout.edgeCount()];

        NodeCursor nc = layout.nodes();
        while (nc.ok()) {
            Node node = nc.node();

            double width = layout.getWidth(node);

            // nodes for which the provider returns a value keep their ports
            if (node.outDegree() > 0 && outOrder.get(node) == null) {
                // place ports evenly
                double spacing = width / node.outDegree();
                double x = layout.getX(node) + (spacing / 2.0d);
                int pos = 0;

                EdgeCursor ec = node.outEdges();
                while (ec.ok()) {
                    edges[pos] = ec.edge();
                    ec.next();
                    ++pos;
                }
                // Only the first pos entries belong to this node; entries after them are left over
                // from earlier nodes.
                Arrays.sort(edges,0,pos, outOrderComparator);
                for (int i = 0; i < pos; i++) {
                    layout.setSourcePointAbs(edges[i], new YPoint(x, layout.getY(node) + layout.getHeight(node)));
                    x += spacing;
                }
            }
            if (node.inDegree() > 0 && outOrder.get(node) == null) {
                // place ports evenly
                double spacing = width / node.inDegree();
                double x = layout.getX(node) + (spacing / 2.0d);
                int pos = 0;

                EdgeCursor ec = node.inEdges();
                while (ec.ok()) {
                    edges[pos] = ec.edge();
                    ec.next();
                    ++pos;
                }
                Arrays.sort(edges,0,pos, inOrder);
                for (int i = 0; i < pos; i++) {
                    layout.setTargetPointAbs(edges[i], new YPoint(x, layout.getY(node)));
                    x += spacing;
                }
            }
            nc.next();
        }
    }

    static class PortOrderComparator implements Comparator {

        boolean bySource;
        int[] positions;

        PortOrderComparator(int[] positionInLayer, boolean order) {
            positions = positionInLayer;
            bySource = order;
        }

        /**
         * Ranks lie within one layer's size, so the subtraction cannot overflow.
         */
        public int compare(Object o1, Object o2) {
            if (bySource) {
                return positions[((Edge) o1).source().index()]
                       - positions[((Edge) o2).source().index()];
            } else {
                return positions[((Edge) o1).target().index()]
                       - positions[((Edge) o2).target().index()];
            }
        }
    }

}
