package util.priorityqueue;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
* Implementation of DoubleNodePQ which is backed by a binary heap,
* see DoubleHeap.
*/
public class BHeapDoubleNodePQ implements DoubleNodePQ {
  private DoubleHeap heap;
  /**
   * Heap entries are indexed by Node.index(), and a null slot means the node is not in the queue.
   * The array is sized by the node count at construction.
   */
  private DoubleHeap.DoubleEntry[] entries;
  private Graph g;
  
  /**
   * Creates a new heap with the given graph. 
   */
  public BHeapDoubleNodePQ(Graph g) {
    this.g=g;
    // The heap starts with room for every node of the graph.
    heap = new DoubleHeap(g.nodeCount());
    entries = new DoubleHeap.DoubleEntry[g.nodeCount()];
  }
  
  /**
   * Adds the given value to the priority queue with the specified priority
   * value.
   * 
   * @param priority
   *          The priority of the element
   * @param value
   *          The element to be inserted
   */
  public void add(Node value, double priority) {
    DoubleHeap.DoubleEntry entry = heap.add(priority, value);
    // Keeping the entry lets decreasePriority(), changePriority() and remove() reach the node's
    // heap position without searching.
    entries[value.index()] = entry;
  }
  
  /**
   * Decreases the priority value of a given element.
   * 
   * It is assumed (but not checked!) that the <code>newPriority</code> value is <
   * than the entry's priority. If the assumption does not hold, then the priority
   * of the entry has to be changed with the <code>changePriority()</code>
   * method. The approach in this method is easier because it is not necessary to
   * find out whether the key has to move upwards or downwards.
   * 
   * @param element
   *          The element whose priority value is decreased
   * @param newPriority
   *          The element's new priority value
   * 
   * @see #changePriority(Node, double)
   */
  public void decreasePriority(Node element, double newPriority) {
    DoubleHeap.DoubleEntry value = entries[element.index()];
    // The node has to be in the queue; for a removed node the slot is null.
    heap.decreaseKey(value, newPriority);
  }
  
  /**
   * Increases the priority value of a given element.
   * 
   * It is assumed (but not checked!) that the <code>newPriority</code> value is >
   * than the entry's priority. If the assumption does not hold, then the priority
   * of the entry has to be changed with the <code>changePriority()</code>
   * method. The approach in this method is easier because it is not necessary to
   * find out whether the key has to move upwards or downwards.
   * 
   * @param element
   *          The element whose priority value is increased
   * @param newPriority
   *          The element's new priority value
   * 
   * @see #changePriority(Node, double)
   */
  public void increasePriority(Node element, double newPriority) {
    DoubleHeap.DoubleEntry value = entries[element.index()];
    heap.increaseKey(value, newPriority);
  }
  
  /**
   * Changes the priority value of a given element. The new priority may be
   * lower or higher than the current priority value.
   * 
   * @param element
   *          The element whose priority value was changed
   * @param newPriority
   *          The element's new priority value
   */
  public void changePriority(Node element, double newPriority) {
    // The lookup is the same as in decreasePriority(); updatePriority() picks the direction
    // itself.
    DoubleHeap.DoubleEntry value = entries[element.index()];
    // we don't know whether the priority is decrease or increased -> don't care
    heap.updatePriority(value, newPriority);
  }
  
  /**
   * Pops the smallest element of the queue.
   * 
   * @return the minimum element of the queue
   */
  public Node removeMin() {
    DoubleHeap.DoubleEntry min = heap.min();
    heap.remove(min);
    Node node = (Node) min.value;
    // Clearing the slot makes contains() report false for the popped node.
    entries[node.index()] = null;
    return node;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#getMin()
   */
  public Node getMin() {
    return (Node) heap.min().value;
  }
  
  /**
   * This is the priority of the current minimum, read from the same root entry as getMin().
   */
  public double getMinPriority(){
    return heap.min().priority;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#contains(y.base.Node)
   */
  public boolean contains(Node n) {
    return entries[n.index()]!=null;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#isEmpty()
   */
  public boolean isEmpty() {
    return heap.isEmpty();
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#size()
   */
  public int size() {
    return heap.getSize();
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#getPriority(y.base.Node)
   */
  public double getPriority(Node n) {
    // Valid only for nodes in the queue, since the slot is null otherwise.
    return entries[n.index()].priority;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#remove(y.base.Node)
   */
  public void remove(Node n) {
    heap.remove(entries[n.index()]);
    entries[n.index()] = null;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#clear()
   */
  public void clear() {
    // Only the slots of nodes currently in the graph are reset before the heap is emptied.
    for (NodeCursor cursor = g.nodes(); cursor.ok(); cursor.next()) {
      if (contains(cursor.node())) entries[cursor.node().index()] = null;
    }
    this.heap.clear();
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.DoubleNodePQ#dispose()
   */
  public void dispose() {
    // do nothing
  }
}
