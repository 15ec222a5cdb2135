package y.layout.hierarchic;

import java.util.Arrays;

import y.base.DataProvider;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Comparators;

/** A simple implementation of Layerer that assigns each node
 * its layer according to the data specified in a DataProvider
 * associated to the graph.
 * The DataProvider must has to be registered with
 * the graph under the key <code>GivenLayersLayerer.LAYER_ID_KEY</code>.
 */
public class GivenLayersLayerer implements Layerer {
  public static final Object LAYER_ID_KEY = "LABEL_ID_KEY";


  /** Assigns to each Node <code>n</code> the layer specified by
   * the DataProvider associated to <code>graph</code> with key
   * <code>GivenLayersLayerer.LAYER_ID_KEY</code>.
   * See {@link GivenLayersLayerer class} description for details.
   * @param graph to be examined
   * @param layerIndex to store the layer assignment in
   */
  public int assignNodeLayer(LayoutGraph graph, NodeMap layerIndex, EdgeList backloops) {
    // An empty graph yields zero layers without needing the provider.
    if (graph.isEmpty()) {
	return 0;
    }
    DataProvider layers = graph.getDataProvider(LAYER_ID_KEY);
    if (layers == null) {
      throw new IllegalArgumentException("Given graph does not yield LAYER_ID_KEY DataProvider");
    }

    Node[] nodes = graph.getNodeArray();
    // Sorted ascending by given layer id, so the first and last nodes hold the smallest and
    // largest ids.
    Arrays.sort(nodes, Comparators.createIntDataComparator(layers));
    int currentIndex = layers.getInt(nodes[0]);
    int max = layers.getInt(nodes[nodes.length-1]);
    int last = currentIndex - 1;
    int offset = currentIndex;
    for (int i =  0;  i < nodes.length; i++) {
      currentIndex = layers.getInt(nodes[i]);
      offset += Math.max(0, currentIndex - last - 1);
      layerIndex.setInt(nodes[i], currentIndex - offset );
      last = currentIndex;
    }

    // Upward edges reversed by EdgeReverser are appended to backloops.
    backloops.splice(EdgeReverser.reverseUpwardEdges(graph, layerIndex));
    // One more than the layer assigned to the last node in sorted order.
    return last - offset + 1;
  }

}
