/*
 * Narrows YList to nodes by casting in each accessor; the nodes() cursor extends YList's list
 * cursor with node access and wrap-around stepping.
 */
package y.base;

/**
 * A list of nodes.
 */
public class NodeList extends YList {
  public NodeList() {
  }

  public NodeList(NodeCursor c) {
    super(c);
  }

  public NodeList(NodeCursor c, DataProvider filter) {
    super(c, filter);
  }

  public NodeList(Node[] nodes) {
    super(nodes);
  }

  public NodeCursor nodes() {
    return new NodeListCursor();
  }

  public Node firstNode() {
    return (Node) first();
  }

  public Node lastNode() {
    return (Node) last();
  }

  /**
   * Removes and returns the first node.
   */
  public Node popNode() {
    return (Node) pop();
  }

  /**
   * On a nonempty list, cyclicNext and cyclicPrev wrap to the other end, so the cursor stays on an
   * item.
   */
  private class NodeListCursor extends ListCursorImpl implements NodeCursor {
    public Node node() {
      return (Node) current();
    }

    public void cyclicNext() {
      next();
      if (!ok()) {
        toFirst();
      }
    }

    public void cyclicPrev() {
      prev();
      if (!ok()) {
        toLast();
      }
    }
  }
}
