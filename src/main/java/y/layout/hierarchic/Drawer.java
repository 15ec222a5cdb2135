package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

public interface Drawer {


  /**
   * Keys under which a graph may register per-node border widths for each side, read with
   * getDouble.
   */
  public static final Object NODE_BORDER_LEFT = new Object();
  public static final Object NODE_BORDER_RIGHT = new Object();
  public static final Object NODE_BORDER_TOP = new Object();
  public static final Object NODE_BORDER_BOTTOM = new Object();


  /** the main method to assign the node-coordinates
  * @param graph Associated graph
  * @param layer an array containt the nodes of a layer for each layer
  * @param nodeOrder the DataProvider for node->index association
  */
  void assignCoordinates(LayoutGraph graph, NodeList[] layer, DataProvider nodeOrder);

  /**
  * Sets the NodeMap for dummy nodes that are used by the Drawer
  * to determine the width of the corresponding node
  * @param map NodeMap for dummy nodes
  */
  void setDummyMap(NodeMap map);

  /**
   * Minimal distances the drawer keeps between nodes, edges, parallel edges and layers
   * respectively.
   */
  void setMinimalNodeDistance(double d);

  void setMinimalEdgeDistance(double d);

  void setMinimalMultiEdgeDistance(double d);

  void setMinimalLayerDistance(double distance);

}
