/*
 * Holds nodes and edges in two chains, each edge also threaded into its ends' adjacency lists.
 * Every structural change goes through addNode, linkEdge, unlinkEdge or unlinkNode; public
 * operations wrap them in GraphEvents, while hide and unhide skip the events. Removal only marks
 * indices dirty, and renumbering in chain order runs lazily. Map values live in slots of each
 * item's data array, and map-creation stamps let a returning item drop values of maps made while
 * it was away; moveSubGraph hands items to another graph with new slots.
 */
package y.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import y.util.Cursors;

/**
 * A directed graph. Nodes and edges have dense indices 0..n-1 and 0..m-1 in the order of
 * {@link #nodes()} and {@link #edges()}. Node and edge maps, data providers registered by key and
 * graph listeners belong to it. Hidden and removed elements answer getGraph() == null.
 */
public class Graph implements GraphInterface {
  /** Placement of a new edge after its anchor edge. */
  public static final int AFTER = 0;
  /** Placement of a new edge before its anchor edge. */
  public static final int BEFORE = 1;

  private final CellChain nodeChain = new CellChain();
  private final CellChain edgeChain = new CellChain();
  /**
   * Own the node and edge map slots; capacity is the slot count each item's data array must reach.
   */
  final MapManager nodeMaps = new MapManager(8);
  final MapManager edgeMaps = new MapManager(8);
  /**
   * Set when an item leaves a chain, cleared by renumbering; an appended item gets its correct
   * index size - 1 either way.
   */
  boolean nodeIndicesDirty;
  boolean edgeIndicesDirty;

  /**
   * Counts map creations. The stamps tell for each map slot the count when its current map was
   * made; a node or edge records the count when it leaves the graph, so that on return it drops
   * what its slots hold for maps made since.
   */
  private int mapCount;
  private int[] nodeSlotStamps = new int[0];
  private int[] edgeSlotStamps = new int[0];

  private final Map dataProviders = new HashMap();
  private final List listeners = new ArrayList();

  /** Removed edges that came from another graph by moveSubGraph; their slots hold that graph's data. */
  private final Set foreignEdges = Collections.newSetFromMap(new WeakHashMap());

  public Graph() {
  }

  /**
   * Creates a graph with copies of the nodes that the cursor yields and of the edges of g between
   * them.
   */
  public Graph(Graph g, YCursor subset) {
    // Maps each original node to its copy; repeated nodes and non-node objects from the cursor are
    // skipped.
    Map copies = new HashMap();
    for (subset.toFirst(); subset.ok(); subset.next()) {
      Object o = subset.current();
      if (o instanceof Node && !copies.containsKey(o)) {
        copies.put(o, addNode(new Node(this)));
      }
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node s = (Node) copies.get(e.source());
      Node t = (Node) copies.get(e.target());
      // Only edges of g with both ends copied are copied, in g's edge order.
      if (s != null && t != null) {
        new Edge(this, s, null, t, null, AFTER, AFTER);
      }
    }
  }

  // ---------------------------------------------------------------- creation and removal

  public Node createNode() {
    Node v = addNode(new Node(this));
    fireGraphEvent(GraphEvent.NODE_CREATION, v);
    return v;
  }

  private Node addNode(Node v) {
    nodeChain.addLast(v);
    v.graph = this;
    v.index = nodeChain.getSize() - 1;
    return v;
  }

  public Edge createEdge(Node v, Node w) {
    return createEdge(v, null, w, null, AFTER, AFTER);
  }

  /**
   * Creates an edge from v to w placed next to e1 in v's out-list and next to e2 in w's in-list,
   * before or after them as d1 and d2 say ({@link #BEFORE}, {@link #AFTER}). A null anchor appends.
   */
  public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
    return new Edge(this, v, e1, w, e2, d1, d2);
  }

  /** Called by the Edge constructor: links a new edge into this graph. */
  void registerEdge(Edge e, Edge e1, Edge e2, int d1, int d2) {
    // Linking comes before the event so listeners see the edge in place with a valid index.
    linkEdge(e, e1, e2, d1, d2);
    fireGraphEvent(GraphEvent.EDGE_CREATION, e);
  }

  private void linkEdge(Edge e, Edge e1, Edge e2, int d1, int d2) {
    edgeChain.addLast(e);
    e.graph = this;
    e.index = edgeChain.getSize() - 1;
    // Requires source and target already set; e1 and e2 only place the edge within those lists.
    e.source.linkOut(e, e1, d1);
    e.target.linkIn(e, e2, d2);
  }

  private void unlinkEdge(Edge e) {
    e.source.unlinkOut(e);
    e.target.unlinkIn(e);
    edgeChain.removeItem(e);
    e.graph = null;
    // Records the map count on leaving, so restoreData later knows which map slots were reused
    // since.
    e.leftAt = mapCount;
    // E.g. after removing edge 1 of edges 0, 1, 2, the last still holds index 2 until renumbering
    // makes it 1.
    edgeIndicesDirty = true;
  }

  private void unlinkNode(Node v) {
    nodeChain.removeItem(v);
    v.graph = null;
    v.leftAt = mapCount;
    // Leaves the node's edges linked; removeNode and hide(Node) take them out first.
    nodeIndicesDirty = true;
  }

  /**
   * Removes the node with all its edges.
   */
  public void removeNode(Node v) {
    // Fired while the node still has all its edges.
    fireGraphEvent(GraphEvent.PRE_NODE_REMOVAL, v);
    // Each removal unlinks the first edge, so firstOut advances until the list is empty; a
    // self-loop leaves the in-list here too.
    while (v.firstOut != null) {
      removeEdge(v.firstOut);
    }
    while (v.firstIn != null) {
      removeEdge(v.firstIn);
    }
    unlinkNode(v);
    fireGraphEvent(GraphEvent.POST_NODE_REMOVAL, v);
  }

  public void removeEdge(Edge e) {
    fireGraphEvent(GraphEvent.PRE_EDGE_REMOVAL, e);
    unlinkEdge(e);
    fireGraphEvent(GraphEvent.POST_EDGE_REMOVAL, e);
  }

  /**
   * Puts a removed edge back into this graph, at the end of the adjacency lists of its ends.
   */
  public void reInsertEdge(Edge e) {
    // An edge that came from another graph by moveSubGraph gets new slots sized to this graph,
    // since its old ones hold the other graph's values.
    if (foreignEdges.remove(e)) {
      e.allocateData(edgeMaps.capacity);
    } else {
      restoreData(e, e.leftAt, edgeMaps, edgeSlotStamps);
    }
    // The edge goes to the end of the edge chain, so it gets the highest index.
    linkEdge(e, null, null, AFTER, AFTER);
    e.onReinsert();
    fireGraphEvent(GraphEvent.EDGE_REINSERTION, e);
  }

  /**
   * Gives the edge new end nodes. An edge of this graph is relinked at once; a removed edge only
   * takes the ends, for a later {@link #reInsertEdge(Edge)}.
   */
  public void changeEdge(Edge e, Node newSource, Node newTarget) {
    fireGraphEvent(GraphEvent.PRE_EDGE_CHANGE, e);
    // An edge in this graph moves to the end of the new ends' adjacency lists but keeps its place
    // in the edge chain.
    if (e.graph == this) {
      e.source.unlinkOut(e);
      e.target.unlinkIn(e);
      e.source = newSource;
      e.target = newTarget;
      newSource.linkOut(e, null, AFTER);
      newTarget.linkIn(e, null, AFTER);
    } else {
      e.source = newSource;
      e.target = newTarget;
    }
    fireGraphEvent(GraphEvent.POST_EDGE_CHANGE, e);
  }

  /**
   * Swaps source and target of the edge.
   */
  public void reverseEdge(Edge e) {
    changeEdge(e, e.target, e.source);
  }

  /**
   * Takes the edge out of the graph without telling listeners; {@link #unhide(Edge)} puts it back.
   */
  public void hide(Edge e) {
    // Sets leftAt like a removal, so unhide clears values of maps made meanwhile.
    unlinkEdge(e);
  }

  /**
   * Puts a hidden edge back, at the end of the edge list and of the adjacency lists of its ends.
   */
  public void unhide(Edge e) {
    restoreData(e, e.leftAt, edgeMaps, edgeSlotStamps);
    linkEdge(e, null, null, AFTER, AFTER);
  }

  /**
   * Takes the node and its edges out of the graph without telling listeners.
   */
  public void hide(Node v) {
    while (v.firstOut != null) {
      hide(v.firstOut);
    }
    while (v.firstIn != null) {
      hide(v.firstIn);
    }
    // unhide(Node) does not bring these edges back; each is unhidden on its own.
    unlinkNode(v);
  }

  /**
   * Puts a hidden node back, without its edges.
   */
  public void unhide(Node v) {
    restoreData(v, v.leftAt, nodeMaps, nodeSlotStamps);
    addNode(v);
  }

  /**
   * Removes all nodes and edges.
   */
  public void clear() {
    // Edges go first, from the last, so each removeNode then finds no edges; every removal fires
    // its usual events.
    while (!edgeChain.isEmpty()) {
      removeEdge((Edge) edgeChain.getLast());
    }
    while (!nodeChain.isEmpty()) {
      removeNode((Node) nodeChain.getLast());
    }
  }

  /**
   * Moves the nodes and the edges between them into the target graph. Edges between a moved and a
   * staying node are removed and returned, so that the caller can change and reinsert them.
   */
  public EdgeList moveSubGraph(NodeList nodes, Graph target) {
    EdgeList boundary = new EdgeList();
    EdgeList inner = new EdgeList();
    // Temporary marks of the moved nodes, disposed before anything is unlinked.
    NodeMap moved = createNodeMap();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      moved.setBool(nc.node(), true);
    }
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (moved.getBool(e.source()) && moved.getBool(e.target())) {
          // An edge with both ends moving is collected once, from its source; the contains checks
          // keep each edge once even if it is reached again.
          if (e.source() == nc.node() && !inner.contains(e)) {
            inner.add(e);
          }
        } else if (!boundary.contains(e)) {
          boundary.add(e);
        }
      }
    }
    disposeNodeMap(moved);
    for (EdgeCursor ec = boundary.edges(); ec.ok(); ec.next()) {
      // Boundary edges are removed with events and marked foreign in target, so a later
      // target.reInsertEdge gives them new slots, e.g. after the caller changes the outside end to
      // a node of target.
      removeEdge(ec.edge());
      target.foreignEdges.add(ec.edge());
    }
    for (EdgeCursor ec = inner.edges(); ec.ok(); ec.next()) {
      // Inner edges and moved nodes leave silently; listeners hear of the move only through the
      // subgraph events below.
      unlinkEdge(ec.edge());
    }
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      unlinkNode(nc.node());
    }
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Slots are allocated anew for target's node maps.
      v.allocateData(target.nodeMaps.capacity);
      target.addNode(v);
    }
    for (EdgeCursor ec = inner.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // An inner edge is linked again, so it must not stay marked as a removed foreign edge.
      target.foreignEdges.remove(e);
      e.allocateData(target.edgeMaps.capacity);
      // Repeats linkEdge against target without the EDGE_CREATION event; both ends are already in
      // target.
      target.edgeChain.addLast(e);
      e.graph = target;
      e.index = target.edgeChain.getSize() - 1;
      e.source.linkOut(e, null, AFTER);
      e.target.linkIn(e, null, AFTER);
    }
    target.fireGraphEvent(GraphEvent.SUBGRAPH_INSERTION, nodes);
    // Told only now, so that listeners of this graph (a hierarchy's tree) find the nodes in target.
    fireGraphEvent(GraphEvent.SUBGRAPH_REMOVAL, nodes);
    // Returned edges are outside both graphs, still joining one moved and one staying node.
    return boundary;
  }

  // ---------------------------------------------------------------- size and iteration

  public int N() {
    return nodeChain.getSize();
  }

  public int nodeCount() {
    return nodeChain.getSize();
  }

  public int E() {
    return edgeChain.getSize();
  }

  public int edgeCount() {
    return edgeChain.getSize();
  }

  public boolean isEmpty() {
    return nodeChain.isEmpty();
  }

  public NodeCursor nodes() {
    return nodeChain.cursor();
  }

  public EdgeCursor edges() {
    return edgeChain.cursor();
  }

  public Node firstNode() {
    return (Node) nodeChain.getFirst();
  }

  /**
   * A new array of the nodes in index order.
   */
  public Node[] getNodeArray() {
    Node[] result = new Node[nodeCount()];
    int i = 0;
    // Walks the chain directly, so the result is in chain order even while indices are dirty.
    for (ChainItem v = nodeChain.getFirst(); v != null; v = v.getNext()) {
      result[i++] = (Node) v;
    }
    return result;
  }

  /**
   * A new list of the edges in index order.
   */
  public EdgeList getEdgeList() {
    return new EdgeList(edges());
  }

  public boolean contains(Node v) {
    return v.graph == this;
  }

  public boolean contains(Edge e) {
    return e.graph == this;
  }

  /**
   * Sorts the in-list of every node by the first comparator and the out-list by the second; a
   * null comparator leaves those lists as they are.
   */
  public void sortEdges(Comparator inComparator, Comparator outComparator) {
    for (ChainItem v = nodeChain.getFirst(); v != null; v = v.getNext()) {
      if (inComparator != null) {
        ((Node) v).sortInEdges(inComparator);
      }
      if (outComparator != null) {
        ((Node) v).sortOutEdges(outComparator);
      }
    }
  }

  void renumberNodes() {
    int i = 0;
    for (ChainItem v = nodeChain.getFirst(); v != null; v = v.getNext()) {
      ((Node) v).index = i++;
    }
    nodeIndicesDirty = false;
  }

  void renumberEdges() {
    int i = 0;
    for (ChainItem e = edgeChain.getFirst(); e != null; e = e.getNext()) {
      ((Edge) e).index = i++;
    }
    edgeIndicesDirty = false;
  }

  // ---------------------------------------------------------------- maps and data providers

  public NodeMap createNodeMap() {
    NodeMap map = nodeMaps.createNodeMap(nodeChain, null);
    // Stamps the map's slot with a new map count, marking it newer than every item that left
    // before.
    nodeSlotStamps = stamp(nodeSlotStamps, ((NodeMapImpl) map).index);
    return map;
  }

  public EdgeMap createEdgeMap() {
    EdgeMap map = edgeMaps.createEdgeMap(edgeChain, null);
    edgeSlotStamps = stamp(edgeSlotStamps, ((EdgeMapImpl) map).index);
    return map;
  }

  private int[] stamp(int[] stamps, int slot) {
    if (slot >= stamps.length) {
      // E.g. four stamps and slot 4 grow to eight; no stamps and slot 0 grow to one.
      int[] grown = new int[Math.max(slot + 1, 2 * stamps.length)];
      System.arraycopy(stamps, 0, grown, 0, stamps.length);
      stamps = grown;
    }
    // Pre-increment makes every stamp at least 1, above the leftAt 0 of an item that left before
    // any map existed.
    stamps[slot] = ++mapCount;
    return stamps;
  }

  /**
   * Readies the map slots of a node or edge that comes back: grown to the current capacity, and
   * cleared where the slot's map was made after the item left.
   */
  private static void restoreData(ChainItem item, int leftAt, MapManager maps, int[] stamps) {
    // An item that was away while capacity grew first gets the missing slots.
    if (item.data.length < maps.capacity) {
      maps.growItem(item, item.data.length, maps.capacity);
    }
    for (int i = 0; i < stamps.length && i < item.data.length; i++) {
      // E.g. an item that left at count 5 loses its value in a slot stamped 7 but keeps one
      // stamped 3, whose map existed before it left.
      if (stamps[i] > leftAt) {
        item.data[i] = null;
      }
    }
  }

  public void disposeNodeMap(NodeMap map) {
    if (map instanceof NodeMapImpl) {
      nodeMaps.disposeNodeMap(map, nodeChain);
    }
  }

  public void disposeEdgeMap(EdgeMap map) {
    if (map instanceof EdgeMapImpl) {
      edgeMaps.disposeEdgeMap(map, edgeChain);
    }
  }

  public DataProvider getDataProvider(Object key) {
    return (DataProvider) dataProviders.get(key);
  }

  public void addDataProvider(Object key, DataProvider dp) {
    dataProviders.put(key, dp);
  }

  public void removeDataProvider(Object key) {
    dataProviders.remove(key);
  }

  public Object[] getDataProviderKeys() {
    return dataProviders.keySet().toArray();
  }

  // ---------------------------------------------------------------- GraphInterface

  public Iterator nodeObjects() {
    return Cursors.createIterator(nodes());
  }

  public Iterator edgeObjects() {
    return Cursors.createIterator(edges());
  }

  public Object getSource(Object edge) {
    return ((Edge) edge).source();
  }

  public Object getTarget(Object edge) {
    return ((Edge) edge).target();
  }

  // ---------------------------------------------------------------- events

  public void addGraphListener(GraphListener listener) {
    listeners.add(listener);
  }

  public Iterator getGraphListeners() {
    // Iterates a snapshot, so listeners may be added meanwhile.
    return new ArrayList(listeners).iterator();
  }

  /**
   * Tells the listeners that a block of changes begins.
   */
  public void firePreEvent() {
    fireGraphEvent(GraphEvent.PRE_EVENT, null);
  }

  /**
   * Tells the listeners that a block of changes has ended.
   */
  public void firePostEvent() {
    fireGraphEvent(GraphEvent.POST_EVENT, null);
  }

  protected void fireGraphEvent(int type, Object data) {
    if (!listeners.isEmpty()) {
      GraphEvent event = new GraphEvent(this, type, data);
      // The size is read on every pass, so a listener added during dispatch also gets this event.
      for (int i = 0; i < listeners.size(); i++) {
        ((GraphListener) listeners.get(i)).onGraphEvent(event);
      }
    }
  }
}
