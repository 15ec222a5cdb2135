/*
 * Holds one element of a doubly linked YList; next and prev are package-private, so only y.base
 * code relinks cells.
 */
package y.base;

/**
 * A cell of a {@link YList}.
 */
public final class ListCell {
  ListCell next;
  ListCell prev;
  Object info;

  ListCell(Object info) {
    this.info = info;
  }

  public Object getInfo() {
    return info;
  }

  public void setInfo(Object info) {
    this.info = info;
  }

  public ListCell succ() {
    return next;
  }

  public ListCell pred() {
    return prev;
  }
}
