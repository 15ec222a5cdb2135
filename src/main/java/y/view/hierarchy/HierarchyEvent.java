package y.view.hierarchy;

import java.util.EventObject;

import y.base.Graph;

/**
 * Event object of hierarchy events.
 */
public class HierarchyEvent extends EventObject {
  /**
   * Holds one of the type constants below. The constructor does not check the value.
   */
  private byte type;
  /**
   * Depends on the type: the affected node or edge, a NodeList for NODES_MOVED, or null for
   * BEGIN_BLOCK and END_BLOCK, as HierarchyManager fires them.
   */
  private Object data;
  /**
   * Null for BEGIN_BLOCK and END_BLOCK events fired by HierarchyManager.
   */
  private Graph graph;

  /**
   * A node is added to a graph.
   */
  public static final byte NODE_ADDED = 0;
  /**
   * A node is removed from a graph.
   */
  public static final byte NODE_REMOVED = 1;
  /**
   * A NodeRealizer or a NodeLabel are changed.
   */
  public static final byte NODE_CHANGED = 2;
  /**
   * Some nodes are moved.
   */
  public static final byte NODES_MOVED = 3;
  /**
   * A node was converted to a inner graph node or a inner graph node was converted back to an ordinary node.
   */
  public static final byte NODE_STATE_CHANGED = 4;
  /**
   * An edge was converted to an inter edge or an inter edge was converted back to an ordinary edge.
   */
  public static final byte EDGE_STATE_CHANGED = 5;
  /**
   * Right before a node was converted to an inner graph node or before a inner graph node is converted back to an
   * ordinary node.
   */
  public static final byte PRE_NODE_STATE_CHANGE = 6;
  /**
   * Right before an edge was converted to an inter edge or before an inter edge is converted back to an
   * ordinary edge.
   */
  public static final byte PRE_EDGE_STATE_CHANGE = 7;
  /**
   * A graph posted a preEvent
   * @see Graph#firePreEvent()
   */
  public final static byte BEGIN_BLOCK = 10;
  /**
   * A graph posted a postEvent
   * @see Graph#firePostEvent()
   */
  public final static byte END_BLOCK = 11;

  /**
   * Creates a new event object with the given type.
   * @param hierarchy the associated hierarchy manager, the event's source, returned by {@link #getSource()}.
   * @param type the event type, one of {@link #NODE_ADDED}, {@link #NODE_REMOVED}, {@link #NODE_CHANGED},
   * {@link #NODES_MOVED}, {@link #NODE_STATE_CHANGED}, {@link #EDGE_STATE_CHANGED}, {@link #PRE_NODE_STATE_CHANGE},
   * {@link #PRE_EDGE_STATE_CHANGE}, {@link #BEGIN_BLOCK}, {@link #END_BLOCK}.
   * @param graph the associated graph or <code>null</code>, returned by {@link #getGraph()}.
   * @param data the associated data object or <code>null</code>, returned by {@link #getData()}.
   * @see #getType()
   * @see #getGraph()
   * @see #getHierarchy()
   * @see #getData()
   */
  public HierarchyEvent(HierarchyManager hierarchy, byte type, Graph graph, Object data) {
    // The manager becomes the EventObject source. EventObject rejects a null source, so every
    // event needs a manager.
    super(hierarchy);
    this.type = type;
    this.graph = graph;
    this.data = data;
  }

  /**
   * Returns the hierarchy manager where the event originated.
   * @see HierarchyEvent#HierarchyEvent(HierarchyManager, byte, Graph, Object)
   */
  public HierarchyManager getHierarchy()
  {
    // The cast always holds, because the constructor only accepts a HierarchyManager as source.
    return (HierarchyManager) getSource();
  }

  /**
   * Returns the type of the event.
   * @see HierarchyEvent#HierarchyEvent(HierarchyManager, byte, Graph, Object)
   */
  public byte getType() {
    return type;
  }

  /**
   * Returns the graph associated with this event.
   * @see HierarchyEvent#HierarchyEvent(HierarchyManager, byte, Graph, Object)
   */
  public Graph getGraph() {
    return graph;
  }

  /**
   * Returns the data object associated with this event.
   * @see HierarchyEvent#HierarchyEvent(HierarchyManager, byte, Graph, Object)
   */
  public Object getData() {
    return data;
  }
}
