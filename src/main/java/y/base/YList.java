package y.base;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

import y.util.Bootstrap;
import y.util.Cursors;

/**
 * Linked list implementation with constant time remove (Cell) & insert (Cell)
 * @see ListCell
 */
public class YList implements java.util.Collection {

  static {
    // trigger Bootstrap
    new Bootstrap();
  }
  
  private int size;

  /**
   * The first Cell
   */
  private ListCell head;

  /**
   * The last Cell
   */
  private ListCell tail;

  public YList() {
  }

  public YList(java.util.Collection c) {
    this(c.iterator());
  }

  /**
   * Creates a new YList consisting of the elements
   * of <code>it</code>.
   */
  public YList(java.util.Iterator it) {
    while (it.hasNext()) {
      addLast(it.next());
    }
  }

  /**
   * Creates a new YList consisting of the elements
   * of <code>c</code>.
   */
  public YList(YCursor c) {
    for (c.toFirst(); c.ok(); c.next()) {
      addLast(c.current());
    }
  }

  /**
   * Creates a new YList consisting of the elements
   * of <code>c</code> for which <code>filter</code> yields <code>true</code>.
   */
  public YList(YCursor c, DataProvider filter) {
    for (c.toFirst(); c.ok(); c.next()) {
      if (filter.getBool(c.current())) {
        addLast(c.current());
      }
    }
  }

  /**
   * Creates a new YList consisting
   * of the Array elements
   */
  public YList(Object[] data) {
    for (int i = 0; i < data.length; ++i) {
      addLast(data[i]);
    }
  }

  /**
   * Adds an Object to the beginning of this List.
   * @param o the Object to add.
   */
  public ListCell addFirst(Object o) {
    ListCell c = newCell(o);
    if (head == null) {
      tail = c;
      head = c;
    } else {
      head.prev = c;
      c.next = head;
      head = c;
    }
    size++;
    return c;
  }

  /**
   * Adds an Object to the end of this List.
   * @param o the Object to add.
   */
  public ListCell addLast(Object o) {
    ListCell c = newCell(o);
    if (tail == null) {
      tail = c;
      head = c;
    } else {
      tail.next = c;
      c.prev = tail;
      tail = c;
    }
    size++;
    return c;
  }
  
  /**
   * Add the cell <code>c</code> to the list.
   * Thereby the referenced info objects also gets added.
   * <p>
   * Please note that no new cell is created.
   * </p>
   */
  public void addLastCell(ListCell c) {
	  // The cell's old links are cleared first, so a cell taken from another list does not bring
	  // its former neighbours into this one.
	  c.prev = null;
	  c.next = null;
	  if (tail == null) {
	      tail = c;
	      head = c;
	    } else {
	      tail.next = c;
	      c.prev = tail;
	      tail = c;
	    }
	    size++;
  }

  /**
   * Adds an Object to the end of this List.
   * @param o the Object to add.
   */
  public boolean add(Object o) {
    addLast(o);
    return true;
  }

  public boolean addAll(java.util.Collection c) {
    boolean mod = false;
    for (java.util.Iterator it = c.iterator(); it.hasNext();) {
      if (add(it.next())) {
        mod = true;
      }
    }
    return mod;
  }

  /**
   * Adds the elements visited by the cursor to this List.
   * @param cursor the Objects to add.
   */
  public void addAll(YCursor cursor) {
    // Starts at the cursor's current position rather than calling toFirst, and leaves the cursor
    // past the end.
    for (; cursor.ok(); cursor.next()) {
      addLast(cursor.current());
    }
  }

  /**
   * Inserts an Object before a specified Cell.
   * @param o the Object to add.
   * @param c the Cell, where <CODE>o</CODE> should be inserted.
   * @see ListCell
   */
  public ListCell insertBefore(Object o, ListCell c) {
    // A null c appends, while insertAfter prepends for null. On an empty list head is null, so a
    // null c goes through addFirst. Any other c must be a cell of this list.
    if (c == head) {
      return addFirst(o);
    } else if (c == null) {
      return addLast(o);
    } else {
      ListCell r = newCell(o);

      // c is not the head here, so pc is non-null.
      ListCell pc = c.prev;

      c.prev = r;

      r.next = c;

      pc.next = r;

      r.prev = pc;

      size = size + 1;
      return r;
    }
  }

  /**
   * Inserts an Object after a specified Cell.
   * @param o the Object to add.
   * @param c the Cell, where <CODE>o</CODE> should be inserted.
   * @see ListCell
   */
  public ListCell insertAfter(Object o, ListCell c) {
    // On an empty list tail is null, so a null c goes through addLast.
    if (c == tail) {
      return addLast(o);
    } else if (c == null) {
      return addFirst(o);
    } else {
      ListCell r = newCell(o);

      // c is not the tail here, so succ is non-null.
      ListCell succ = c.next;

      // link r after c
      c.next = r;
      r.prev = c;

      // link r before succ
      succ.prev = r;
      r.next = succ;

      size = size + 1;

      return r;
    }
  }

  /**
   * Returns the current list size
   */
  public int size() {
    return size;
  }

  /**
   * Tests if the list is empty
   */
  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Removes all elements from this list.
   */
  public void clear() {
    // Only the ends are dropped; the cells keep their links to each other.
    tail = null;
    head = null;
    size = 0;
  }

  /**
   * Returns the first element.
   */
  public Object first() {
    // Throws NullPointerException on an empty list, as do last, pop and peek.
    return head.info;
  }

  /**
   * Removes and returns the first element.
   */
  public Object pop() {
    // The element is read before its cell is unlinked.
    Object first = first();
    removeCell(firstCell());
    return first;
  }

  /**
   * Adds <code>o</code> to the beginning of this YList.
   */
  public ListCell push(Object o) {
    return addFirst(o);
  }

  /**
   * Returns the first element.
   */
  public Object peek() {
    return first();
  }

  /**
   * Returns the last element.
   */
  public Object last() {
    return tail.info;
  }

  /**
   * Removes the last element from the list and returns it.
   */
  public Object popLast() {
    // removeCell returns the cell's info, so this yields the removed element.
    return removeCell(tail);
  }

  /**
   * Returns the element at index i.
   */
  public Object elementAt(int i) {
    // Linear walk. Returns null both for an index outside 0..size-1 and for a cell that holds
    // null.
    int cnt = 0;
    for (ListCell c = head; c != null; c = c.next, ++cnt) {
      if (i == cnt) {
        return c.info;
      }
    }
    return null;
  }

  /**
   * Returns the index of the first occurrence of specified element.
   * If this list does not contain that element, -1 is returned.
   */
  public int indexOf(Object o) {
    int index = 0;
    for (ListCell c = head; c != null; c = c.next, index++) {
      // equals is called on the stored element, so a null element in the list throws here; o
      // itself may be null. findCell behaves the same way.
      if (c.info.equals(o)) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Returns the first Cell.
   * @see ListCell
   */
  public ListCell firstCell() {
    return head;
  }

  /**
   * Returns the last Cell.
   * @see ListCell
   */
  public ListCell lastCell() {
    return tail;
  }

  /**
   * Returns the Cell after a specified Cell.
   * Returns <CODE>null</CODE> when the Cell was the last Cell.
   * @param c the Cell which successor should be found
   * @see ListCell
   */
  public ListCell succCell(ListCell c) {
    return c.next;
  }

  /**
   * Returns the Cell before a specified Cell.
   * Returns <CODE>null</CODE> when the Cell was the first Cell.
   * @param c the Cell which predecessor should be found
   * @see ListCell
   */
  public ListCell predCell(ListCell c) {
    return c.prev;
  }

  /**
   * Returns the cyclic successor of the specified Cell.
   * When the specified Cell is the last Cell, the first Cell is returned.
   * @param c the Cell which cyclic successor should be found
   * @see ListCell
   */
  public ListCell cyclicSucc(ListCell c) {
    // In a one-cell list this returns c itself.
    if (c.next == null) {
      return head;
    } else {
      return c.next;
    }
  }

  /**
   * Returns the cyclic predecessor of the specified Cell.
   * When the specified Cell is the first Cell, the last Cell is returned.
   * @param c the Cell which cyclic predecessor should be found
   * @see ListCell
   */
  public ListCell cyclicPred(ListCell c) {
    if (c.prev == null) {
      return tail;
    } else {
      return c.prev;
    }
  }

  /**
   * Returns the Info Object of the Cell.
   * @see ListCell
   */
  public Object getInfo(ListCell c) {
    return c.info;
  }

  /**
   * Sets the Info Object of the Cell.
   * @see ListCell
   */
  public void setInfo(ListCell c, Object info) {
    c.info = info;
  }

  /**
   * Removes the first Cell whose info equals <code>o</code>
   * from this List.
   *
   * @return true if list was modified
   * @see ListCell
   */
  public boolean remove(Object o) {
    ListCell c = findCell(o);
    if (c != null) {
      removeCell(c);
      return true;
    } else {
      return false;
    }
  }
  
  /* (non-Javadoc)
   * @see java.util.Collection#removeAll(java.util.Collection)
   */
  public boolean removeAll(java.util.Collection c) {
    boolean mod = false;
    for (java.util.Iterator it = c.iterator(); it.hasNext();) {
      if (remove(it.next())) {
        mod = true;
      }
    }
    return mod;
  }
  
  /**
   * Retains only the elements in this list
   * that are contained in the specified collection.
   * <p>
   * In other words, removes from this list all of its
   * elements that are not contained in the specified collection.
   * </p>
   * @return true if this list changed as a result of the call    
   */
  public boolean retainAll(Collection collection) {
	  boolean changed = false;
	  YCursor c = cursor();
	  while (c.ok()) {
		Object o = c.current();
		if (! collection.contains(o)) {
			remove(o);
		    changed = true;
		}
		c.next();
	  }
	  return changed;
  }

  /**
   * Removes the Cell c from this List
   * and returns the info property of this Cell.
   * @see ListCell
   */
  public Object removeCell(ListCell c) {
    // remove c from linked list
    if (c != head) {
      // c must be a cell of this list. Its own prev and next are left as they were, so a cursor
      // standing on it can still step onward.
      c.prev.next = c.next;
    } else {
      head = c.next;
    }
    if (c != tail) {
      c.next.prev = c.prev;
    } else {
      tail = c.prev;
    }
    size = size - 1;
    return c.info;
  }

  public Object removeAt(YCursor c) {
    // The cursor must be a ListCursorImpl of this list. It stays on the removed cell.
    return removeCell(((ListCursorImpl) c).cell);
  }

  /**
   * Implements a cursor for YLists
   */
  public class ListCursorImpl implements YCursor {
    /**
     * null means the cursor has run off either end.
     */
    ListCell cell;

    protected ListCursorImpl() {
      toFirst();
    }

    public boolean ok() {
      return cell != null;
    }

    public void next() {
      cell = cell.next;
    }

    public void prev() {
      cell = cell.prev;
    }

    public void toFirst() {
      cell = head;
    }

    public void toLast() {
      cell = tail;
    }

    public int size() {
      return YList.this.size;
    }

    public Object current() {
      return cell.info;
    }
  }

  /**
   * Creates a cursors for this List
   */
  public YCursor cursor() {
    return new ListCursorImpl();
  }

  public java.util.Iterator iterator() {
    return Cursors.createIterator(cursor());
  }

  public boolean contains(Object o) {
    return (findCell(o) != null);
  }

  public boolean containsAll(java.util.Collection c) {
    for (java.util.Iterator it = c.iterator(); it.hasNext();) {
      if (!contains(it.next())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Searches for a Cell with the specified Info.
   * Returns the first Cell if <CODE>o</CODE> was found
   * or <CODE>null</CODE> if not.
   * @param o the Info Object which should be found
   * @see ListCell
   */
  public ListCell findCell(Object o) {
    for (ListCell c = head; c != null; c = c.next) {
      if (c.info.equals(o)) {
        return c;
      }
    }
    return null;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(80);

    sb.append('[');
    // Stops at the tail so the last element gets no trailing comma. An empty list has head == tail
    // == null, so this prints "[]".
    for (ListCell c = head; c != tail; c = c.next) {
      sb.append(c.info);
      sb.append(',');
    }
    if (tail != null) {
      sb.append(tail.info);
    }
    sb.append(']');
    return sb.toString();
  }

  /**
   * @see java.util.Collection#toArray()
   */
  public Object[] toArray() {
    Object[] a = new Object[size()];
    int index = 0;
    for (ListCell c = head; c != null; c = c.next) {
      a[index++] = c.info;
    }
    return a;
  }

  /**
   * @see java.util.Collection#toArray(Object[])
   */
  public Object[] toArray(Object[] a) {
    // Only a too-small array is replaced, by a new one of the same component type with exactly
    // size slots.
    if (a.length < size) {
      a = (Object[]) java.lang.reflect.Array.newInstance(
              a.getClass().getComponentType(), size);
    }
    int index = 0;
    for (ListCell c = head; c != null; c = c.next) {
      a[index++] = c.info;
    }
    return a;
  }

  /**
   * Returns a vector that contains the elements in this list.
   */
  public Vector toVector() {
    Vector v = new Vector(size());

    for (ListCell c = head; c != null; c = c.next) {
      v.addElement(c.info);
    }
    return v;
  }

  /**
   * Reverses the order of the elements in this list.
   */
  public void reverse() {
    ListCell c = head;

    while (c != null) {
      ListCell t = c.next;

      // Swaps each cell's links. The old next now sits in prev, so the walk advances through prev.
      c.next = c.prev;
      c.prev = t;
      c = c.prev;
    }
    ListCell h = head;

    head = tail;
    tail = h;
  }

  /**
   * Sorts this list according to the order induced
   * by the specified <code>comparator</code>.
   */
  public void sort(Comparator comparator) {
    Object[] data = toArray();
    Arrays.sort(data, comparator);
    int index = 0;
    // Elements are written back into the existing cells in order. Every ListCell keeps its
    // position but may now hold a different element.
    for (ListCell c = head; c != null; c = c.next) {
      c.info = data[index++];
    }
  }

  /**
   * Sorts this list according to the order induced
   * by it's elements its implementation of Comparable.
   */
  public void sort() {
    Object[] data = toArray();
    Arrays.sort(data);
    int index = 0;
    for (ListCell c = head; c != null; c = c.next) {
      c.info = data[index++];
    }
  }

  /**
   * Splices other to the end of this YList and clears other
   */
  public void splice(YList other) {
    // other's cells become part of this list without copying, and other is left empty. This works
    // when either list is empty.
    if (head == null) {
      head = other.head;
      tail = other.tail;
    } else {
      if (other.head != null) {
        tail.next = other.head;
        other.head.prev = tail;
        tail = other.tail;
      }
    }
    size += other.size;

    other.tail = null;
    other.head = null;
    other.size = 0;
  }

  private ListCell newCell(Object o) {
    return new ListCell(o);
  }
}
