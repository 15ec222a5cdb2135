/*
 * Singly linked cell holding one IntervalNode; NodeStack chains these cells through next, newest
 * first.
 */
package y.geom;

class StackNode {
  /**
   * NodeStack.push sets this to the previous top, so null marks the bottom cell.
   */
  protected StackNode next = null;
  protected IntervalNode node;

  public StackNode() {
    node = null;
  }

  public StackNode(IntervalNode node_) {
    node = node_;
  }
}
