package y.algo;

import y.base.Node;
import y.base.NodeList;

/**
 * A set of Nodes that ignores the given priorities.
 */
class NodeActiveSet implements ActiveSet {
  private NodeList nodes = new NodeList();

  public NodeActiveSet() {
  }

  /**
   * Returns null when empty. Priorities are ignored, so push and add behave the same.
   */
  public Node pop() {
    if (!nodes.isEmpty()) {
      return nodes.popNode();
    }
    return null;
  }

  public void push(Node node, int priority) {
    nodes.add(node);
  }

  public void add(Node node, int priority) {
    nodes.add(node);
  }

  public boolean isEmpty() {
    return nodes.isEmpty();
  }

  public void clear() {
    nodes.clear();
  }
}
