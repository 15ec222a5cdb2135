package util.priorityqueue;

import y.util.D;

/**
 * A simple min heap that supports modification of priority of an inserted element.
 */
class DoubleHeap
{
  // the list which represents the heap
  private DoubleEntry[] heap;

  // the number of entries in heap
  private int size;

  // capacity of heap
  private int capacity;

  /**
   * Creates a new heap with capacity <strong>c</strong>
   */
  public DoubleHeap(int c)
  {
    // The array is 1-based. Slot 0 holds siftUp's sentinel and slot size+1 receives siftDown's
    // copy, so c=10 allocates 12 slots.
    this.heap = new DoubleEntry[c + 2];
    this.size = 0;
    this.capacity = c;
  }

  /**
   * Adds a new entry to the heap with priority <strong>p</strong>
   * containing value <strong>o</strong>
   */
  public DoubleEntry add(double p, Object o)
  {
    DoubleEntry te;
    if (this.size == this.capacity)
    {
      // Growth is by a fixed 1024 slots, and the whole old array, sentinel slots included, is
      // copied.
      this.capacity += 1024;
      DoubleEntry[] newHeap = new DoubleEntry[this.capacity + 2];
      System.arraycopy(this.heap, 0, newHeap, 0, this.heap.length);
      this.heap = newHeap;
    }
    this.size++;
    te = new DoubleEntry(p, o, this.size);
    siftUp(this.size, te);
    return te;
  }

  /**
   * Empty the heap
   */
  public void clear()
  {
    for (int i = 1; i <= this.size; i++)
      this.heap[i] = null;
    this.size = 0;
  }

  /**
   * Moves <strong>te</strong> from index <strong>i</strong>
   * to its valid position in the heap
   */
  public void siftUp(int i, DoubleEntry te)
  {
    // With te in slot 0, the loop stops at the root, since te's priority is never greater than its
    // own.
    this.heap[0] = te; // sentinel
    int p = i / 2; // parent
    DoubleEntry pte = this.heap[p];
    while (pte.priority > te.priority)
    {
      this.heap[i] = pte;
      pte.index = i;
      i = p;
      p >>= 1;
      pte = this.heap[p];
    }
    this.heap[i] = te;
    te.index = i;
  }

  /**
   * Moves <strong>te</strong> from index <strong>i</strong>
   * to its valid position in the heap
   */
  public void siftDown(int i, DoubleEntry te)
  {
    int c = i << 1; // child
    // Slot size+1 always exists because the array length is capacity+2 and size never exceeds
    // capacity.
    this.heap[this.size + 1] = this.heap[this.size];
    while (c <= this.size)
    {
      DoubleEntry cte = this.heap[c];
      if ((c < this.size) && (this.heap[c + 1].priority < cte.priority))
        cte = this.heap[++c];
      // Ties stop the sift, so an entry never moves below an equal priority.
      if (te.priority <= cte.priority)
        break;
      this.heap[i] = cte;
      cte.index = i;
      i = c;
      c <<= 1;
    }
    this.heap[i] = te;
    te.index = i;
  }

  /**
   * Removes entry <strong>te</strong> from heap
   */
  public void remove(DoubleEntry te)
  {
    // te must be on the heap with a current index. Its slot is refilled by the last entry, which
    // then moves up or down.
    DoubleEntry rte = this.heap[this.size]; // remember last entry
    this.heap[this.size] = null;
    this.size--;
    if (te == rte)
      return; // entry was last in the heap
    if (rte.priority > te.priority)
      siftDown(te.index, rte); // last entry was larger than te
    else
      siftUp(te.index, rte); // last entry was smaller than te
  }

  /**
   * Assume that <strong>te</strong> is on the heap. Decrease its priority to <strong>p</strong>
   */
  public void decreaseKey(DoubleEntry te, double p)
  {
    te.priority = p;
    siftUp(te.index, te);
  }

  /**
   * Assume that <strong>te</strong> is on the heap. Increase its priority to <strong>p</strong>
   */
  public void increaseKey(DoubleEntry te, double p)
  {
    te.priority = p;
    siftDown(te.index, te);
  }

  /**
   * Updates the priority of <strong>te</strong> to <strong>p</strong>
   */
  public void updatePriority(DoubleEntry te, double p)
  {
    // An equal priority goes to increaseKey, whose siftDown stops at once.
    if (p < te.priority)
      decreaseKey(te, p);
    else
      increaseKey(te, p);
  }

  /**
   * Returns the DoubleEntry entry of the heap with smallest priority
   */
  public DoubleEntry min()
  {
    return this.heap[1];
  }

  /**
   * Checks whether the heap is empty
   */
  public boolean isEmpty()
  {
    return (this.size == 0);
  }

  /**
   * Returns the size of the heap
   */
  public int getSize()
  {
    return this.size;
  }

  /**
   * Checks whether the heap invariants hold (for debugging)
   */
  public boolean checkHeap()
  {
    for (int i = 2; i <= this.size; i++)
    {
      if (this.heap[i].priority < this.heap[i / 2].priority)
      {
         D.bug("check failed at " + i);
         D.bug("child = " + this.heap[i].priority + " parent = " + this.heap[i / 2].priority);
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the priority of the entry of the heap at position <strong>i</strong>
   */
  private double priorityAt(int i)
  {
    // NaN marks an empty slot.
    return (this.heap[i] == null) ? Double.NaN : this.heap[i].priority;
  }

  /**
   * Returns the value of the entry of the heap at position <strong>i</strong>
   */
  private Object valueAt(int i)
  {
    return (this.heap[i] == null) ? null : this.heap[i].value;
  }

  /**
   * index must always equal the entry's array slot, since remove and the key changes start from
   * it; every move updates it.
   */
  static class DoubleEntry
  {
    double priority;
    Object value;
    int index;

    DoubleEntry(double p, Object o, int i)
    {
      this.priority = p;
      this.value = o;
      this.index = i;
    }
  }

}
