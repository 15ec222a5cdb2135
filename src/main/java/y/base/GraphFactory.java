/*
 * Declares how a graph and its nodes are created from user data.
 */
package y.base;

/**
 * Creates graphs and nodes on demand.
 */
public interface GraphFactory {
  Graph createGraph(Object data);

  Node createNode(Graph g, Object nodeData);
}
