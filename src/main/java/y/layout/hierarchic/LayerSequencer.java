package y.layout.hierarchic;

import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Orders the nodes within each layer of a layered graph.
 */
public interface LayerSequencer {

  /**
   * Returns one list per layer holding the nodes of that layer in left-to-right order.
   * @param layerOfMap the layer index of each node
   * @param layerCount the number of layers
   */
  NodeList[] getLayers(LayoutGraph graph, NodeMap layerOfMap, int layerCount);
}
