package util.priorityqueue;

import java.util.Comparator;

/**
 * Binary heap based on an array, holding entries whose priorities are
 * compared by a comparator. <br>
 * The methods decreaseKey() etc are meant for items which are already in the
 * heap. <br>
 * The heap size can grow automatically.
 */
class NodeHeap {

  private NodeEntry[] heap;

  private int size;

  private int capacity;

  private Comparator comparator;

  public NodeHeap(int capacity, Comparator c) {
    // Slots are one-based. Slot 0 is the guard for siftUp() and slot size+1 the guard for
    // siftDown(), hence two extra slots.
    this.heap = new NodeEntry[capacity + 2];
    this.size = 0;
    this.capacity = capacity;
    this.comparator = c;
  }

  public NodeEntry add(Object priority, Object value) {
    // When full, capacity 10 with 12 slots becomes capacity 1034 with 1036 slots; the old contents
    // are copied over.
    if (size == capacity) {
      // grow by 1K
      capacity += 1024;
      NodeEntry[] temp = new NodeEntry[capacity + 2];
      System.arraycopy(heap, 0, temp, 0, heap.length);
      heap = temp;
    }

    // increase the size to include the leaf
    size++;
    NodeEntry entry = new NodeEntry(priority, value, size);
    siftUp(size, entry);
    return entry;
  }

  public void clear() {
    for (int i = heap.length - 1; i >= 0; i--) {
      heap[i] = null;
    }
    this.size = 0;
  }

  void siftUp(int k, NodeEntry value) {
    // put the guard to the top
    heap[0] = value;
    // fix up the heap
    // k defines the last leaf (maybe moved up)
    int parent = k / 2;
    // The parent of slot k is k/2, so slot 5 sits under slot 2. At the root the parent is slot 0,
    // which holds the value itself; it compares equal and ends the loop, provided compare returns
    // 0 for equal priorities.
    NodeEntry prevValue = heap[parent];

    while (comparator.compare(prevValue.priority, value.priority) > 0) {
      heap[k] = prevValue;
      prevValue.index = k;
      k = parent;
      parent = k >> 1;
      prevValue = heap[parent];
    }

    heap[k] = value;
    value.index = k;
  }

  void siftDown(int k, NodeEntry value) {
    // sift the root downwards/call it the current position k
    int j = k << 1;
    // put the leaf as the guard element
    heap[size + 1] = heap[size];
    // The children of slot k are 2k and 2k+1. The loop ends once k has no child within size.
    while (j <= size) {
      // have we a left leaf?
      NodeEntry temporaryValue = heap[j];
      if (j < size) {
        // if there's a right leaf...
        NodeEntry rightLeaf = heap[j + 1];
        if (comparator.compare(rightLeaf.priority, temporaryValue.priority) < 0) {
          // use it if it is smaller
          j++;
          temporaryValue = rightLeaf;
        }
      }
      // Ties stop the descent, so equal priorities are not swapped.
      if (comparator.compare(value.priority, temporaryValue.priority) <= 0)
        break;
      // lowest key upwards
      heap[k] = temporaryValue;
      temporaryValue.index = k;
      k = j;
      j = k << 1;
    }
    heap[k] = value;
    value.index = k;
  }

  public void remove(NodeEntry entry) {
    // The last leaf fills the vacated slot and moves up or down from there. The entry must belong
    // to this heap.
    NodeEntry lastEntry = heap[size];
    heap[size] = null;
    size--;
    // If the removed entry was the last leaf, only the size shrinks.
    if (entry != lastEntry) {
      if (comparator.compare(lastEntry.priority, entry.priority) > 0)
        siftDown(entry.index, lastEntry);
      else
        siftUp(entry.index, lastEntry);
    }
  }

  public void decreaseKey(NodeEntry entry, Object newPriority) {
    entry.priority = newPriority;
    siftUp(entry.index, entry);
  }

  /**
   * Equal priorities go to increaseKey(), whose siftDown() stops at once on ties.
   */
  public void updatePriority(NodeEntry entry, Object newPriority) {
    if (comparator.compare(newPriority, entry.priority) < 0)
      decreaseKey(entry, newPriority);
    else
      increaseKey(entry, newPriority);
  }

  public void increaseKey(NodeEntry entry, Object newPriority) {
    entry.priority = newPriority;
    siftDown(entry.index, entry);
  }

  public NodeEntry min() {
    return heap[1];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int size() {
    return size;
  }

  /**
   * Entries for the generic operations. The entries know their current position
   * in the heap, so that the heap operations like remove(), decreaseKey() etc
   * can be performed faster.
   */
  static class NodeEntry {
    Object value;

    Object priority;

    /**
     * The current slot in the heap array; every move in siftUp() and siftDown() updates it.
     */
    int index;

    NodeEntry(Object priority, Object value, int index) {
      this.priority = priority;
      this.value = value;
      this.index = index;
    }
  }
}
