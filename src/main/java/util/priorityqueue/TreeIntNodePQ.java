package util.priorityqueue;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Priority queue implementation based on AVL trees. Nodes with equal
 * priorities are ordered by their index.
 */
public class TreeIntNodePQ implements IntNodePQ {
  // node -> priority
  private NodeMap priorities=null;
  /**
   * True only when the map was created here; dispose() then frees it.
   */
  private boolean ownsMap=false;
  private Graph graph;
  
  // ordered tree queue, just add(), remove(), getMin()
  private AvlPriorityQueue queue=null;

  /**
   * Creates a priority queue over a set of nodes. 
   * The priorities are stored in a map [ Node->Integer ]
   */
  public TreeIntNodePQ(Graph graph) {
    this.graph=graph;
    this.priorities=this.graph.createNodeMap();
    init(priorities);
    ownsMap=true;
  }
  
  /**
   * Creates a priority queue over all nodes of the graph, with the
   * priorities taken from the given DataProvider. 
   * The priorities are stored in a map [ Node->Integer ]
   */
  public TreeIntNodePQ(Graph graph, DataProvider prios) {
    this.graph=graph;
    this.priorities=this.graph.createNodeMap();
    init(priorities);
    // init priorities
    for(NodeCursor nc=this.graph.nodes(); nc.ok(); nc.next()) {
      // add() writes each priority into the map before inserting, since the comparator reads the
      // map.
      add(nc.node(),prios.getInt(nc.node()));
    }
    ownsMap=true;
  }
  /**
  * Creates a priority queue over a set of nodes. 
  * The priorities are stored in a map [ Node->Integer ] 
  * supplied by the user.
  */
  public TreeIntNodePQ(NodeMap pr) {
    init(pr);
    // With a user map there is no graph. dispose() never touches it because ownsMap is false.
    graph=null;
    ownsMap=false;
  }
  
  private void init(final NodeMap pr) {
    // priorities used by the comparator
    this.priorities=pr;
    // tree queue with the use of the given nodes as comparison
    // elements
    this.queue=new AvlPriorityQueue(
    new Comparator() {
      public int compare(Object o1, Object o2) {
        Node n1=(Node)o1;
        Node n2=(Node)o2;
        // Priorities are read at comparison time, so a node's stored priority must not change
        // while it is in the tree.
        int prio1=priorities.getInt(n1);
        int prio2=priorities.getInt(n2);
        if (prio1==prio2) {
          // Ties are broken by node index, so distinct nodes never compare equal and equal
          // priorities can coexist. Priority 4 at indices 2 and 7 gives -5. Indices are
          // non-negative, so the difference cannot overflow.
          return n1.index()-n2.index();
        } else if (prio1<prio2) {
          return -1;
        } else {
          return 1;
        }
      }
    }
    );
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#isEmpty()
   */
  public boolean isEmpty() {
    return queue.isEmpty();
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#contains(y.base.Node)
   */
  public boolean contains(Node n) {
    return queue.contains(n);
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#add(y.base.Node, int)
   */
  public void add(Node n, int priority) {
    // assign new priority
    priorities.setInt(n,priority);
    // force new insert
    queue.insert(n);
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#remove(y.base.Node)
   */
  public void remove(Node n) {
    queue.remove(n);
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#getMin()
   */
  public Node getMin() {
    return (Node)queue.peek();
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#removeMin()
   */
  public Node removeMin() {
    Node nv=getMin();
    remove(nv);
    return nv;
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#decreasePriority(y.base.Node, int)
   */
  public void decreasePriority(Node n, int priority) {
    // The node is removed under its old priority first. Changing the map before removal would make
    // the tree search for it in the wrong place.
    queue.remove(n);
    priorities.setInt(n,priority);
    queue.insert(n);
  }
  /* (non-Javadoc)
   * @see util.priorityqueue.IntNodePQ#clear()
   */
  public void clear() {
    queue.clear();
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
    queue.clear();
    if (ownsMap) {
      graph.disposeNodeMap(priorities);
    }
  }
}
