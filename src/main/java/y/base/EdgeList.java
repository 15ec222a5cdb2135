/*
 * Typed wrapper over YList holding edges, with a cursor that can step cyclically.
 */
package y.base;

/**
 * A list of edges.
 */
public class EdgeList extends YList {
  public EdgeList() {
  }

  public EdgeList(EdgeCursor c) {
    super(c);
  }

  public EdgeCursor edges() {
    return new EdgeListCursor();
  }

  public Edge firstEdge() {
    return (Edge) first();
  }

  public Edge lastEdge() {
    return (Edge) last();
  }

  /**
   * Removes and returns the first edge.
   */
  public Edge popEdge() {
    return (Edge) pop();
  }

  private class EdgeListCursor extends ListCursorImpl implements EdgeCursor {
    public Edge edge() {
      return (Edge) current();
    }

    public void cyclicNext() {
      // Stepping past the last edge wraps to the first, and cyclicPrev past the first wraps to the
      // last.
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
