package y.view.hierarchy;

import y.base.Edge;
import y.base.Node;

/**
 * Adjusts an edge after the HierarchyManager has moved one of its ends to another node while
 * folding or unfolding, so that it fits its new end nodes.
 */
public interface InterEdgeConfigurator {
  /**
   * @param edge the rerouted edge
   * @param wasInterEdgeBefore false when the edge has just become an inter-edge
   * @param oldSource the edge's source before it was rerouted
   * @param oldTarget the edge's target before it was rerouted
   */
  void configureEdge(Edge edge, boolean wasInterEdgeBefore, Node oldSource, Node oldTarget);
}
