/*
 * Lets code that builds graphs through the GraphFactory interface produce Graph2D instances,
 * ignoring any graph or node data passed in.
 */
package y.view;

import y.base.Graph;
import y.base.GraphFactory;
import y.base.Node;

/**
 * Creates {@link Graph2D} instances and plain nodes of them.
 */
public class DefaultGraph2DFactory implements GraphFactory {
  public DefaultGraph2DFactory() {
  }

  /**
   * Returns a new, empty Graph2D; the data is not used.
   */
  public Graph createGraph(Object data) {
    return new Graph2D();
  }

  /**
   * Creates a node of the given graph; a Graph2D gives it a copy of its default realizer.
   */
  public Node createNode(Graph graph, Object nodeData) {
    return graph.createNode();
  }
}
