package util.priorityqueue;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
* Implementation of IntNodePQ which is backed by a binary heap,
* see IntHeap.
*/
public class BHeapIntNodePQ implements IntNodePQ {
  private IntHeap heap;
  /**
   * Indexed by Node.index(), where null means not contained. It covers only nodes that existed at
   * construction.
   */
  private IntHeap.IntEntry[] entries;
  private Graph g;
  
  /**
   * Creates a new heap with the given graph. 
   */
  public BHeapIntNodePQ(Graph g) {
    this.g=g;
    heap = new IntHeap(g.nodeCount());
    entries = new IntHeap.IntEntry[g.nodeCount()];
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#add(y.base.Node, int)
   */
  public void add(Node n, int priority) {
    IntHeap.IntEntry entry = heap.add(priority, n);
    // Stored so that priority changes and remove() find the heap entry directly.
    entries[n.index()] = entry;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#decreasePriority(y.base.Node, int)
   */
  public void decreasePriority(Node element, int newPriority) {
    IntHeap.IntEntry value = entries[element.index()];
    heap.decreaseKey(value, newPriority);
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#increasePriority(y.base.Node, int)
   */
  public void increasePriority(Node element, int newPriority) {
    IntHeap.IntEntry value = entries[element.index()];
    heap.increaseKey(value, newPriority);
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#changePriority(y.base.Node, int)
   */
  public void changePriority(Node element, int newPriority) {
    // updatePriority() picks the sift direction, so newPriority may be higher or lower.
    IntHeap.IntEntry value = entries[element.index()];
    // we don't know whether the priority is decrease or increased -> don't care
    heap.updatePriority(value, newPriority);
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#removeMin()
   */
  public Node removeMin() {
    IntHeap.IntEntry min = heap.min();
    heap.remove(min);
    Node node = (Node) min.value;
    // Cleared so that contains() turns false after the pop.
    entries[node.index()] = null;
    return node;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#getMin()
   */
  public Node getMin() {
    return (Node) heap.min().value;
  }
  
  public int getMinPriority(){
    return heap.min().priority;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#contains(y.base.Node)
   */
  public boolean contains(Node n) {
    return entries[n.index()]!=null;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#isEmpty()
   */
  public boolean isEmpty() {
    return heap.isEmpty();
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#size()
   */
  public int size() {
    return heap.getSize();
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#getPriority(y.base.Node)
   */
  public int getPriority(Node n) {
    // Only valid for nodes in the queue; a removed node's slot is null.
    return entries[n.index()].priority;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#remove(y.base.Node)
   */
  public void remove(Node n) {
    heap.remove(entries[n.index()]);
    entries[n.index()] = null;
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#clear()
   */
  public void clear() {
    // Resets the slot of every node in the graph before emptying the heap.
    for (NodeCursor cursor = g.nodes(); cursor.ok(); cursor.next()) {
      if (contains(cursor.node())) entries[cursor.node().index()] = null;
    }
    this.heap.clear();
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#dispose()
   */
  public void dispose() {
    // do nothing
  }
}
