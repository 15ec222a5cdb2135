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
   * Returns null when empty. Priorities are ignored, so push2 and add2 behave the same.
   */
  public Node pop() {
    if (!nodes.isEmpty()) {
      return nodes.popNode();
    }
    return null;
  }

  public void push2(Node node, int priority) {
    nodes.add(node);
  }

  public void add2(Node node, int priority) {
    nodes.add(node);
  }

  public boolean isEmpty2() {
    return nodes.isEmpty();
  }

  public void clear2() {
    nodes.clear();
  }
}
