package util.priorityqueue;

import y.base.DataProvider;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.util.DataProviderAdapter;

/**
 * Implementation of a priority queue based on a double linked list.
 * 
 * This implementation stores the possible priorities in a doubly linked list of
 * priority nodes. Each priority node may link to a doubly linked list of graph
 * nodes which have the priority
 */
public class ListIntNodePQ implements IntNodePQ {

  // node -> cell within its bucket
  // removal and insertion take constant time
  NodeMap itemCells;

  //  node -> bucket cell
  // we need this map for fast access of increase/decrease
  // removal and insertion take constant time
  NodeMap bucketCells;

  Graph graph;

  // doubly linked list of buckets ( list of nodes with same priority )
  YList buckets;

  //  the count of the nodes in the buckets
  int count;

  /**
   * Create a priority node list for the nodes of the given graph.
   */
  public ListIntNodePQ(Graph graph) {
    this.graph = graph;
    this.itemCells = graph.createNodeMap();
    this.bucketCells = graph.createNodeMap();
    this.buckets = new YList();
    this.count = 0;
  }

  /**
   * Initialize the nodes using the given DataProvider with keys of type integer
   * 
   * @param priorities
   *          the priorities
   * @param minPriority
   *          the minimum priority
   * @param maxPriority
   *          the maximum priority
   * @param graph
   *          the graph
   */
  public ListIntNodePQ(Graph graph, DataProvider priorities, int minPriority, int maxPriority) {
    this(graph,priorities,minPriority,maxPriority,null);
  }

  /**
   * Initialize the nodes using the given DataProvider with keys of type integer
   * 
   * @param graph
   *          the graph
   * @param priorities
   *          the priorities
   * @param minPriority
   *          the minimum priority
   * @param maxPriority
   *          the maximum priority
   * @param processed
   *          indicates which nodes are added to the queue. Might be null, 
   *          if all nodes are added.
   */
  public ListIntNodePQ(Graph graph, DataProvider priorities, int minPriority, int maxPriority,
      DataProvider processed) {
    this(graph);
    initBuckets(priorities, minPriority, maxPriority, processed);
  }

  // helper method
  void initBuckets(DataProvider priorities, int minPriority, int maxPriority, DataProvider processed) {
    // One bucket per priority from minPriority to maxPriority. A range of 2..5 gives 4 buckets,
    // and priority 4 lands at temp[2]. A priority outside the range throws
    // ArrayIndexOutOfBoundsException.
    NodeList[] temp = new NodeList[maxPriority - minPriority + 1];
    // create every possible priority node
    for (int i = minPriority; i <= maxPriority; i++) {
      temp[i - minPriority] = new Bucket(i);
    }
    // create doubly linked list of lists of doubly linked list of nodes
    // and assign nodes to the corresponding lists
    // sets priority nodes for given node
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // A null provider means every node is added.
      if (processed == null || processed.getBool(n)) {
        // addFirst reverses graph order within a bucket.
        itemCells.set(n, temp[priorities.getInt(n) - minPriority].addFirst(n));
        this.count++;
      }
    }

    // build correct buckets list, map all nodes to the appropriate bucket
    for (int i = 0; i < temp.length; i++) {
      NodeList bucket = temp[i];
      // Empty buckets are kept too. The bucket list must hold consecutive priorities in ascending
      // order, which incrementPriority() and decrementPriority() rely on when stepping to a
      // neighbouring bucket.
      ListCell cell = this.buckets.addLast(bucket);
      for (NodeCursor nc = bucket.nodes(); nc.ok(); nc.next()) {
        this.bucketCells.set(nc.node(), cell);
      }
    }
  }
  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#dispose()
   */
  public void dispose() {
    graph.disposeNodeMap(bucketCells);
    graph.disposeNodeMap(itemCells);
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#isEmpty()
   */
  public boolean isEmpty() {
    return this.count == 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#contains(y.base.Node)
   */
  public boolean contains(Node n) {
    // Set to null on every removal, so it reflects membership.
    return this.bucketCells.get(n) != null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#size()
   */
  public int size() {
    return this.count;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#add(y.base.Node, int)
   */
  public void add(Node node, int priority) {
    this.count++;
    // With no buckets, the new priority becomes the only bucket.
    if (this.buckets.isEmpty()) {
      // if actual list is empty just create a new bucket
      Bucket bucket = new Bucket(priority);
      setCells(this.buckets.addFirst(bucket), bucket.addLast(node), node);
    } else {
      Bucket bucket = (Bucket) this.buckets.first();
      // Missing lower priorities are filled in one by one to keep them consecutive. If the first
      // bucket is 5 and the priority is 2, buckets 4, 3 and 2 are created in front and the node
      // goes into 2.
      if (bucket.priority() > priority) {
        // given priority is smaller than every other priority

        // build buckets
        while (bucket.priority() > priority) {
          bucket = new Bucket(bucket.priority() - 1);
          this.buckets.addFirst(bucket);
        }
        setCells(this.buckets.firstCell(), bucket.addLast(node), node);
      } else {
        // assumption: buckets are ordered according to priority
        bucket = (Bucket) this.buckets.last();
        // The same happens at the upper end: with a last bucket of 5, priority 7 appends buckets 6
        // and 7.
        if (bucket.priority() < priority) {
          // given priority is larger than the last one...
          while (bucket.priority() < priority) {
            bucket = new Bucket(bucket.priority() + 1);
            this.buckets.addLast(bucket);
          }
          setCells(this.buckets.lastCell(), bucket.addLast(node), node);
        } else {
          // search priority node
          // this priority node has to exist
          ListCell cell = this.buckets.firstCell();
          while (cell != null) {
            bucket = (Bucket) cell.getInfo();
            if (bucket.priority() == priority) break;
            cell = cell.succ();
          }
          setCells(cell, bucket.addLast(node), node);
        }
      }
    }
  }

  // set map entries to the appropriate values
  private void setCells(ListCell bucketCell, ListCell itemCell, Node node) {
    this.bucketCells.set(node, bucketCell);
    this.itemCells.set(node, itemCell);
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#decreasePriority(y.base.Node, int)
   */
  public void decreasePriority(Node node, int newPriority) {
    // recover priority nodes for given node
    ListCell physical = (ListCell) this.itemCells.get(node);
    int prio = ((Bucket) ((ListCell) this.bucketCells.get(node)).getInfo()).priority();
    // Moves one bucket per step, so the cost grows with the difference. Lowering from 3 to 1 takes
    // two decrementPriority() calls, each creating a bucket in front if needed.
    while (newPriority < prio) {
      decrementPriority(node);
      prio--;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#getPriority(y.base.Node)
   */
  public int getPriority(Node node) {
    return ((Bucket) ((ListCell) this.bucketCells.get(node)).getInfo()).priority();
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#increasePriority(y.base.Node, int)
   */
  public void increasePriority(Node node, int newPriority) {
    // recover priority nodes for given node
    ListCell physical = (ListCell) this.itemCells.get(node);
    int prio = ((Bucket) ((ListCell) this.bucketCells.get(node)).getInfo()).priority();
    // Symmetric to decreasePriority(): raising from 1 to 4 takes three steps.
    while (newPriority > prio) {
      incrementPriority(node);
      prio++;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#getMin()
   */
  public Node getMin() {
    // Empty buckets at the front are dropped for good. The rest stay consecutive, and a later
    // lower priority rebuilds the missing ones. A non-empty queue is expected.
    while (((NodeList) this.buckets.first()).isEmpty()) {
      this.buckets.pop();
    }
    return ((NodeList) this.buckets.first()).firstNode();
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#clear()
   */
  public void clear() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      setCells(null, null, nc.node());
    }
    this.buckets.clear();
    this.count = 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#remove(y.base.Node)
   */
  public void remove(Node node) {
    ListCell physicalNode = (ListCell) this.itemCells.get(node);
    ListCell logicalCell = (ListCell) this.bucketCells.get(node);
    // Both maps are cleared so contains() reports false. The bucket stays even when it becomes
    // empty, keeping priorities consecutive.
    this.itemCells.set(node, null);
    this.bucketCells.set(node, null);
    ((NodeList) logicalCell.getInfo()).removeCell(physicalNode);
    this.count--;
  }

  /*
   * (non-Javadoc)
   * 
   * @see util.priorityqueue.IntNodePQ#removeMin()
   */
  public Node removeMin() {
    return popMinNode();
  }

  /**
   * Return and remove the node with minimal priority.
   * 
   * @return the node of minimal priority
   */
  public Node popMinNode() {
    // Same front trimming as getMin(); popNode() then takes the bucket's first node.
    while (((NodeList) this.buckets.first()).isEmpty()) {
      this.buckets.pop();
    }
    this.count--;
    Node node=((NodeList) this.buckets.first()).popNode();
    bucketCells.set(node,null);
    itemCells.set(node,null);
    return node;
  }

  /**
   * Return and remove the node with maximum priority.
   * 
   * @return the node of maximum priority
   */
  public Node popMaxNode() {
    // Mirror of popMinNode(), trimming empty buckets from the back.
    while (((NodeList) this.buckets.last()).isEmpty()) {
      this.buckets.popLast();
    }
    this.count--;
    Node node=((NodeList) this.buckets.last()).popNode();
    bucketCells.set(node,null);
    itemCells.set(node,null);
    return node;
  }

  /**
   * Increase priority of given node by one. Search for new priority list -
   * create one if it does not exist.
   * 
   * @param node
   */
  public void incrementPriority(Node node) {
    // fetch internal positions for given node
    ListCell physical = (ListCell) this.itemCells.get(node);
    ListCell logical = (ListCell) this.bucketCells.get(node);
    Bucket logicalBucket = (Bucket) logical.getInfo();
    NodeList newBucket = null;
    // search for next neighbour (must have higher priority)
    ListCell nextBucket = logical.succ();
    // By the consecutive-priorities rule, the successor bucket has priority+1.
    if (nextBucket != null) {
      newBucket = (NodeList) nextBucket.getInfo();
      this.bucketCells.set(node,nextBucket);
    } else {
      // next priority node does not exist -> create one
      newBucket = new Bucket(logicalBucket.priority()+1);
      // Only the last bucket lacks a successor, so appending keeps the order.
      nextBucket=this.buckets.addLast(newBucket);
      this.bucketCells.set(node,nextBucket);
    }
    // remove old node
    logicalBucket.removeCell(physical);
    // insert new node
    this.itemCells.set(node,newBucket.addFirst(node));
  }

  /**
   * Decrease priority of given node by one. Search for new priority list -
   * create one if it does not exist.
   * 
   * @param node
   */
  public void decrementPriority(Node node) {
    // fetch internal positions for given node
    ListCell physical = (ListCell) this.itemCells.get(node);
    ListCell logicalCell = (ListCell) this.bucketCells.get(node);
    Bucket bucket= (Bucket)logicalCell.getInfo();
    NodeList newBucket = null;
    // search for previous neighbour (must have smaller priority)
    ListCell prevBucket = logicalCell.pred();
    // The predecessor has priority-1 by the same rule; only the first bucket lacks one.
    if (prevBucket != null) {
      newBucket = (NodeList) prevBucket.getInfo();
      this.bucketCells.set(node,prevBucket);
    } else {
      // next priority node does not exist -> create one
      newBucket = new Bucket(bucket.priority()-1);
      prevBucket=this.buckets.addFirst(newBucket);
      this.bucketCells.set(node,prevBucket);
    }
    // remove old node
    bucket.removeCell(physical);
    // insert new node
    this.itemCells.set(node,newBucket.addFirst(node));
  }

  static int maxDegree(Graph graph) {
    // Starts at 1, so the result is at least 1 even for a graph without nodes or edges.
    int acc = 1;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      acc = Math.max(acc, nc.node().degree());
    }
    return acc;
  }

  // type for priority nodes, carries the priority as additional information
  static class Bucket extends NodeList {
    /**
     * A bucket's priority is fixed at creation; nodes move between buckets instead.
     */
    int priority;

    Bucket(int priority) {
      super();
      this.priority = priority;
    }

    int priority() {
      return this.priority;
    }
  }

  // provides the degree of a node as its priority
  static class DegreeProvider extends DataProviderAdapter {
    public int getInt(Object dataHolder) {
      return ((Node) dataHolder).degree();
    }

    /**
     * Answers true for every node, so it can also serve as the processed provider that admits all
     * nodes.
     */
    public boolean getBool(Object dataHolder) {
      return true;
    }
  }
}
