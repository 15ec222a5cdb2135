package util.priorityqueue;

import java.util.Comparator;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.Maps;

/**
 * Implementation of NodePriorityQueue which is backed by a binary heap; see
 * NodeHeap.
 */
public class BHeapNodePQ implements NodePQ {
  private NodeHeap heap;
  private NodeMap entries;
  private Graph g;

  /**
   * Creates a new heap with the given graph. The comparator is used to compare
   * the priority values.
   */
  public BHeapNodePQ(Graph g, Comparator c) {
    // The default map is backed by an array of size g.N() indexed by node index. All slots start
    // null, meaning no node is contained.
    this(g,c,Maps.createIndexNodeMap(new NodeHeap.NodeEntry[g.N()]));
  }

  /**
   * Creates a new heap with the given graph. The comparator is used to compare
   * the priority values.
   */
  public BHeapNodePQ(Graph g, Comparator c, NodeMap entries) {
    // A supplied map must return null for nodes not in the queue, because contains() tests for
    // null.
    this.g=g;
    // The comparator is applied to priority objects, not to nodes.
    heap = new NodeHeap(g.N(), c);
    this.entries = entries;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#add(y.base.Node, java.lang.Object)
   */
  public void add(Node n, Object priority) {
    NodeHeap.NodeEntry entry = heap.add(priority, n);
    entries.set(n, entry);
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#decreasePriority(y.base.Node, java.lang.Object)
   */
  public void decreasePriority(Node element, Object newPriority) {
    heap.decreaseKey((NodeHeap.NodeEntry) entries.get(element), newPriority);
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#increasePriority(y.base.Node, java.lang.Object)
   */
  public void increasePriority(Node element, Object newPriority) {
    heap.increaseKey((NodeHeap.NodeEntry) entries.get(element), newPriority);
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#changePriority(y.base.Node, java.lang.Object)
   */
  public void changePriority(Node element, Object newPriority) {
    heap.updatePriority((NodeHeap.NodeEntry) entries.get(element), newPriority);
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#removeMin()
   */
  public Node removeMin() {
    NodeHeap.NodeEntry min = heap.min();
    heap.remove(min);
    Node node = (Node) min.value;
    // Setting null marks the node as no longer contained.
    this.entries.set(node, null);
    return node;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#getMin()
   */
  public Node getMin() {
    return (Node) heap.min().value;
  }

  public Object getMinPriority() {
    return heap.min().priority;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#remove(y.base.Node)
   */
  public void remove(Node n) {
    heap.remove((NodeHeap.NodeEntry) entries.get(n));
    entries.set(n, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#clear()
   */
  public void clear() {
    for (NodeCursor cursor = g.nodes(); cursor.ok(); cursor.next()) {
      if (contains(cursor.node())) entries.set(cursor.node(), null);
    }
    this.heap.clear();
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#contains(y.base.Node)
   */
  public boolean contains(Node n) {
    return entries.get(n) != null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#isEmpty()
   */
  public boolean isEmpty() {
    return heap.isEmpty();
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#size()
   */
  public int size() {
    return heap.size();
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.NodePQ#getPriority(y.base.Node)
   */
  public Object getPriority(Node n) {
    // Requires a node in the queue; otherwise the map holds null.
    return ((NodeHeap.NodeEntry) entries.get(n)).priority;
  }

}
