package y.layout.hierarchic;

import java.util.Arrays;
import java.util.Comparator;

import y.base.EdgeList;
import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.LayoutOrientation;

/** 
 * Special implementation of {@link Layerer} that respects the current
 * layout of a graph.
 */
public class AsIsLayerer implements Layerer, LayoutOrientation {

    private byte orientation = TOP_TO_BOTTOM;

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public byte getOrientation() {
        return orientation;
    }

    /**
     * Nodes are layered by their current vertical extents. After sorting by top y, a node joins
     * the current layer when its top does not lie below the layer's lowest bottom so far. Nodes
     * spanning 0-30, 20-50 and 60-80 get layers 0, 0 and 1.
     */
    public int assignNodeLayer(final LayoutGraph graph, NodeMap layerIndex, EdgeList backloops) {
        if (graph.isEmpty()) {
            return 0;
        }

        Node[] nodes = graph.getNodeArray();

        Arrays.sort(nodes, new Comparator() {
            public int compare(Object o1, Object o2) {
                double value = (graph.getY((Node)o1) - graph.getY((Node)o2));
                if (value > 0) {
                    return 1;
                } else if (value < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        int currentIndex = 0;

        // The minimum / maximum y coordinate of the currently
        // handled layer.
        double currentMinY = graph.getY(nodes[0]);
        double currentMaxY = currentMinY + graph.getHeight(nodes[0]);

        // Initialize the first layer.
        layerIndex.setInt(nodes[0], currentIndex);

        for (int i = 1; i < nodes.length; i++) {
            Node node = nodes[i];

            double minY = graph.getY(node);
            double maxY = minY + graph.getHeight(node);

            // Equal values count as overlap, so touching nodes share a layer.
            if (minY > currentMaxY) {
                // If we have no overlap, start a new layer.
                currentIndex++;
                currentMinY = minY;
                currentMaxY = maxY;
            } else {
                // If the nodes overlap, adjust the maximum y coordinate.
                if (maxY > currentMaxY) {
                    currentMaxY = maxY;
                }
            }
            layerIndex.setInt(node, currentIndex);
        }

        // Edges reversed by EdgeReverser are appended to backloops; the return value is the number
        // of layers.
        backloops.splice(EdgeReverser.reverseUpwardEdges(graph, layerIndex));
        return currentIndex + 1;
    }
    
}
