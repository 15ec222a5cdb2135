package y.layout.orthogonal.general;

import y.base.Graph;
import y.base.Node;
import y.util.NodeMapAdapter;

/**
 * Helper class that implements a NodeMap using an Object array.
 */
public class ArrayNodeMap extends NodeMapAdapter {

  /**
   * Sized once to the node count at construction, so a node whose index is at or past that count
   * makes set and get throw.
   */
  Object[] nodeValues;

  public ArrayNodeMap(Graph graph) {
    nodeValues = new Object[graph.nodeCount()];
  }

  public void set(Object n, Object d) {
    nodeValues[((Node)n).index()] = d;
  }

  public Object get(Object n) {
    return (nodeValues[((Node)n).index()]);
  }

}
