/*
 * Keeps Bend objects in a YList and hands out cursors that step through its cells by succ and
 * pred; a cursor's size reports the whole list, not the part still ahead.
 */
package y.view;

import y.base.ListCell;
import y.base.YList;

/**
 * A list of bends.
 */
public class BendList extends YList {
  public BendList() {
  }

  /**
   * Returns a cursor over the bends of this list.
   */
  public BendCursor bends() {
    return new Cursor();
  }

  class Cursor implements BendCursor {
    /**
     * Starts at the first cell when the cursor is created; null means the cursor has run past
     * either end.
     */
    ListCell cell = firstCell();

    public boolean ok() {
      return cell != null;
    }

    public void next() {
      cell = cell.succ();
    }

    public void prev() {
      cell = cell.pred();
    }

    public void toFirst() {
      cell = firstCell();
    }

    public void toLast() {
      cell = lastCell();
    }

    public int size() {
      return BendList.this.size();
    }

    public Object current() {
      return cell == null ? null : cell.getInfo();
    }

    public Bend bend() {
      return (Bend) current();
    }
  }
}
