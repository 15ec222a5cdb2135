package y.geom;

/**
 * LIFO stack of IntervalNodes for findIntersections; size tracks the number of cells.
 */
class NodeStack {
  private int size = 0;
  private StackNode top = null;

  public NodeStack() {
  }

  /**
   * Inserts anIntervalNode on the stack for last in first out.
   */
  public void push(IntervalNode anIntervalNode) {
    StackNode tempNode = top;
    top = new StackNode(anIntervalNode);
    top.next = tempNode;

    size++;
  }

  /**
   * Returns anIntervalNode, that is stored at the top of the stack
   * and removes anIntervalNode from the stack.
   */
  public IntervalNode pop() {
    // Precondition: not empty. On an empty stack top is null, and this throws
    // NullPointerException.
    StackNode tempNode = top;
    top = tempNode.next;

    size--;
    return tempNode.node;
  }

  /**
   * Returns true, if the stack doesn't contain any objects,
   * otherwise false.
   */
  public boolean isEmpty() {
    if (size > 0) {
      return false;
    }
    return true;
  }
}
