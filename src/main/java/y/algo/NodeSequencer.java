package y.algo;

import y.base.Graph;
import y.base.NodeCursor;

/**
 * Puts the nodes of a graph into a sequence.
 */
public interface NodeSequencer {
  /**
   * The nodes of the graph in the computed order.
   */
  NodeCursor nodes(Graph g);
}
