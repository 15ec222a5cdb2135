package y.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import y.base.YCursor;

/**
 * This class contains static factory methods to
 * create {@link y.base.YCursor YCursor} instances corresponding to
 * <code>java.util.Collection</code> objects and
 * <code>java.util.Iterator</code> instances corresponding to cursors.
 * This class is final and cannot be instantiated.
 *
 */
public final class Cursors {

  private Cursors() {}

  /**
   * Creates a <code>y.base.YCursor</code> that wraps
   * <code>coll</code>. Access to the elements in <code>coll</code>
   * must be granted via {@link Collection#iterator()}.
   */
  public static YCursor createCursor(final Collection coll) {
    return new CollectionCursor(coll);
  }

  /**
   * Creates a <code>java.util.Iterator</code> that wraps the
   * <code>cursor</code>.
   */
  public static java.util.Iterator createIterator(final YCursor cursor) {
    return new CursorIterator(cursor);
  }

  /**
   * Implementation of <code>java.util.Iterator</code> interface to
   * traverse collection of objects in a Cursor
   */
  private final static class CursorIterator
    implements java.util.Iterator
  {
    private YCursor cursor;

    public CursorIterator(final YCursor cursor) {
      this.cursor = cursor;
    }

    /**
     * Returns if there are more elements to iterate over.
     */
    public boolean hasNext() {
      return cursor.ok();
    }

    public Object next() {
      if (!cursor.ok())
        throw new NoSuchElementException();
      // The element is read before advancing, since Iterator.next must return the element it moves
      // past.
      final Object object = cursor.current();
      cursor.next();
      return object;
    }

    /**
     * This method is not supported.
     * @throws UnsupportedOperationException
     */
    public void remove() {
      throw new UnsupportedOperationException("Removal not supported in Cursors!");
    }
  }

  /**
   * Implementation of <code>y.base.YCursor</code> over a
   * <code>java.util.Collection</code>.
   */
  private final static class CollectionCursor
    implements YCursor
  {
    private Collection collection;
    private java.util.Iterator iterator;

    /**
     * True once the element at the cursor's position has been taken from the iterator and cached
     * in currentValue.
     */
    private boolean fetched;
    private Object currentValue;

    public CollectionCursor(final Collection collection) {
      this.collection = collection;
      // Starts at the collection's first element.
      toFirst();
    }

    /**
     * Returns the current element, fetching it from the iterator on first access.
     */
    public Object current() {
      if (fetched)
        return currentValue;
      fetched = true;
      // With no element left, the iterator's next throws NoSuchElementException.
      return currentValue = iterator.next();
    }

    public boolean ok() {
      // A fetched element is still current even when the iterator has nothing left.
      return fetched || iterator.hasNext();
    }

    /**
     * Moves past the current element.
     */
    public void next() {
      // Fetches the current element if no one has yet, so the iterator really moves past it;
      // clearing the flag then makes the following element current.
      current();
      fetched = false;
    }

    /**
     * Not supported. (<code>Collection</code> - backed)
     * @throws UnsupportedOperationException
     */
    public void prev() {
      throw new UnsupportedOperationException("Not supported (Iterator-backed!)");
    }

    /**
     * @see Collection#size()
     */
    public int size() {
      // Counts the whole collection, not just the elements still ahead of the cursor.
      return collection.size();
    }

    /**
     * @see Collection#iterator()
     */
    public void toFirst() {
      // A fresh iterator restarts at the first element and drops any cached value.
      iterator = collection.iterator();
      fetched = false;
    }

    /**
     * Not supported. (<code>Collection</code> - backed)
     * @throws UnsupportedOperationException
     */
    public void toLast() {
      throw new UnsupportedOperationException("Not supported (Iterator-backed)!");
    }
  }
}
