package y.layout.hierarchic;

import y.base.EdgeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Assigns the nodes of a graph to layers. Layer indices start at 0 and grow downwards.
 */
public interface Layerer {

  /**
   * Writes a layer index for every node into <code>layerIndex</code> (with setInt) and returns
   * the number of layers. Every edge that would point to a lower layer index is reversed in the
   * graph and appended to <code>backloops</code>, so afterwards no edge points upwards.
   * Edges between nodes of the same layer may stay.
   */
  int assignNodeLayer(LayoutGraph graph, NodeMap layerIndex, EdgeList backloops);
}
