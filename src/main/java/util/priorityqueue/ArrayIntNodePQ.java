package util.priorityqueue;

import y.base.DataProvider;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;

/**
* Implementation of an IntNodePQ based on an array with buckets.
* The priority is always an int !
* This implementation stores for each priority a 
* list of nodes, holding this priority in an array.
* <br>
* Advantages:
* <ul>
* <li> O(1) for add() </li>
* <li> O(1) for decreasePriority() </li>
* </ul>
* <br>
* Disadvantages:
* <ul>
* <li> high memory for large priority range </li>
* </ul>
*/
public class ArrayIntNodePQ implements IntNodePQ {
  // node -> priority
  private NodeMap priorities=null;
  /**
   * True only when this queue created the priority map itself. dispose() frees the map only in
   * that case; a map passed in by the caller stays alive.
   */
  private boolean ownsMap=false;
  // priority -> nodes
  private YList[] buckets=null;
  // all elements - needed for clear() and for consistency check. membership 
  // is signalled by a flag in the entries
  private YList members=null;
  /**
   * One Entry per node, indexed by Node.index(). Each holds the two cells that get linked into a
   * bucket and into members, so add() and remove() relink existing cells instead of allocating new
   * ones.
   */
  private Entry[] entries=null;
  // cached!
  private Node minNode=null;
  private int minPriority=0;
  private Graph graph;
  /**
  * Creates a priority queue over a set of nodes.
  * The priorities range from 0 to maxPriority.
  * @param maxPriority indicates the highest priority which will occur.
  * The range of priorities is 0..maxPriority !
  */
  public ArrayIntNodePQ(Graph graph, int maxPriority) {
    init(graph,graph.createNodeMap(),maxPriority);
    ownsMap=true;
  }
  /**
  * Creates a priority queue over all nodes of the graph. The priorities
  * are taken from the given DataProvider; the highest of them determines
  * the range of priorities, which starts at 0.
  */
  public ArrayIntNodePQ(Graph graph, DataProvider prio) {
    priorities=graph.createNodeMap();
    // Starting at 0 keeps the range at least 0..0, for example on a graph with no nodes.
    int maxPriority=0;
    // compute maximal priority
    for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
      maxPriority=Math.max(prio.getInt(nc.node()),maxPriority);
    }
    // init() has to run before the add() calls, since add() needs the buckets and entries arrays.
    init(graph,priorities,maxPriority);
    // add the elements
    for (NodeCursor nc=this.graph.nodes(); nc.ok(); nc.next()) {
      add(nc.node(),prio.getInt(nc.node()));
    }
    ownsMap=true;
  }

  /**
  * Creates a priority queue over a set of nodes.
  * The priorities are stored in a map [ Node->Integer ] 
  * supplied by the user.
  * @param maxPriority indicates the highest priority which will occur.
  * The range of priorities is 0..maxPriority !
  */
  public ArrayIntNodePQ(Graph graph, NodeMap pr, int maxPriority) {
    init(graph,pr,maxPriority);
    ownsMap=false;
  }
  
  private void init(Graph graph, NodeMap pr, int maxPriority) {
    this.graph=graph;
    this.priorities=pr;
    // The index equals the priority, so priorities must lie in 0..maxPriority; maxPriority 7 gives
    // 8 slots. Buckets stay null until getList() first creates them.
    this.buckets=new YList[maxPriority+1];
    this.minNode=null;
    this.members=new YList();
    // Entries cover only nodes whose index is below the node count at construction time.
    this.entries=new Entry[this.graph.nodeCount()];
    int ind=0;
    for (NodeCursor nc=this.graph.nodes(); nc.ok(); nc.next(),ind++) {
      entries[ind]=new Entry(nc.node());
    }
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#clear()
   */
  public void clear() {
    // Clears the whole bucket of each member's priority. Meeting the same bucket again for another
    // member only clears an already empty list.
    for (YCursor yc=members.cursor(); yc.ok();yc.next()) {
      Node n=(Node)yc.current();
      // remove the node
      buckets[priorities.getInt(n)].clear();
      // flag as not contained
      entries[n.index()].contained=false;
    }
    members.clear();
    minNode=null;
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#isEmpty()
   */
  public boolean isEmpty() {
    return members.size()==0;
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#contains(y.base.Node)
   */
  public boolean contains(Node n) {
    return entries[n.index()].contained;
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#add(y.base.Node, int)
   */
  public void add(Node n, int priority) {
    int ind=n.index();
    priorities.setInt(n,priority);
    entries[ind].contained=true;
    // add
    getList(priority).addLastCell(entries[ind].bucketCell);
    members.addLastCell(entries[ind].memberCell);
    // The null test covers an empty queue, where minPriority still holds a stale value.
    if (minNode==null || priority<minPriority) {
      minNode=n;
      minPriority=priority;
    }
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#remove(y.base.Node)
   */
  public void remove(Node n) {
    int ind=n.index();
    entries[ind].contained=false;
    // remove
    buckets[priorities.getInt(n)].removeCell(entries[ind].bucketCell);
    // The bucket is found through the stored priority, so the map must still hold the priority the
    // node is filed under.
    members.removeCell(entries[ind].memberCell);
    // Removal never lowers the minimum, so the scan resumes at the old minPriority instead of 0.
    // Removing the only node of priority 3 continues at bucket 3 and stops at the next non-empty
    // one, which exists because members is not empty.
    if (members.size()>0) {
      // update min, seek for the next non-empty list
      while (minPriority<buckets.length && 
            (buckets[minPriority]==null || buckets[minPriority].size()<=0)) {
        minPriority++;
      }
      // assign the new min
      minNode=(Node)buckets[minPriority].first();
      // A node found in a bucket must be flagged as contained; otherwise buckets and entries
      // disagree.
      if (!entries[minNode.index()].contained) {
        throw new RuntimeException(
          "Consistency check failed: " +
          "Tried to make "+minNode+" with "+minPriority+
          " to new minimal node which is not part of the actual list !");          
      }
    } else {
      minNode=null;
    }
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#getMin()
   */
  public Node getMin() {
    return minNode;
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#decreasePriority(y.base.Node, int)
   */
  public void decreasePriority(Node n, int newPrio) {
    // remove from old bucket
    YList b=buckets[priorities.getInt(n)];
    ListCell cell=entries[n.index()].bucketCell;
    b.removeCell(cell);
    // add to new
    getList(newPrio).addLastCell(cell);
    // The old bucket was looked up through the map above, so the map may only change after that
    // lookup.
    priorities.setInt(n,newPrio);
    // update min node
    if (newPrio<minPriority) {
      minNode=n;
      minPriority=newPrio;
    }
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#increasePriority(y.base.Node, int)
   */
  public void increasePriority(Node n, int newPrio) {
    int prio=priorities.getInt(n);
    // remove from old bucket
    YList b=buckets[prio];
    ListCell cell=entries[n.index()].bucketCell;
    b.removeCell(cell);
    // add to new
    getList(newPrio).addLastCell(cell);
    priorities.setInt(n,newPrio);
    // update min node
    if (n==minNode) {
      // seek for next possible non-empty list
      while(b==null || b.isEmpty()) {
        // The search starts at the node's old priority because other nodes may remain there. It
        // ends at newPrio at the latest, where the node itself now sits.
        b=buckets[++prio];
      }
      minNode=(Node)b.first();
      minPriority=prio;
    }
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#changePriority(y.base.Node, int)
   */
  public void changePriority(Node n, int prio) {
    int old=getPriority(n);
    if (prio<old) {
      decreasePriority(n,prio);
    } else if (prio>old){
      increasePriority(n,prio);
    }
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#removeMin()
   */
  public Node removeMin() {
    Node n=minNode;
    remove(n);
    return n;
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#getPriority(y.base.Node)
   */
  public int getPriority(Node n) {
    return priorities.getInt(n);
  }
  
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#dispose()
   */
  public void dispose() {
    if (ownsMap) {
      graph.disposeNodeMap(priorities);
    }
  }
  /**
  * Returns the list for the given priority.
  */
  protected YList getList(int prio) {
    if (buckets[prio]==null) {
      buckets[prio]=new YList();
    }
    return buckets[prio];
  }
  
  /**
   * Both cells are created once per node, in a single static list shared by all entries.
   */
  private static class Entry {
    // allocate only a single list
    private static YList cells=new YList(); 
    public ListCell bucketCell=null;
    public ListCell memberCell=null;
    public boolean contained;
    public Entry(Node n) {
      memberCell=cells.addLast(n);
      bucketCell=cells.addLast(n);
    }
  }
}
