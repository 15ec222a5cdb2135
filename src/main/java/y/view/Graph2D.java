/*
 * Extends LayoutGraph so each node and edge carries a realizer that is both its layout and its
 * drawing. Node realizers live in a map and are created lazily by getRealizer, which takes either
 * a realizer handed to createNode(NodeRealizer) or a copy of the default; edge realizers ride on
 * RealizedEdge objects made in createEdge. Selection is stored in the realizers, which call back
 * fireSelectionEvent, and structural edits (removal, moves, new end nodes, realizer swaps) keep
 * the map, the bindings and the events consistent. Views register here to be refreshed, and paint
 * draws everything in world coordinates.
 */
package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;

/**
 * A graph that can be displayed: a LayoutGraph whose node and edge geometry lives in
 * {@link NodeRealizer}s and {@link EdgeRealizer}s. New nodes and edges get copies of the default
 * realizers. It keeps the selection state of nodes, edges and bends (in the realizers) and tells
 * {@link Graph2DSelectionListener}s of changes, tells {@link Graph2DListener}s of label text and
 * realizer changes, holds drawables shown in every view and refreshes its registered views.
 */
public class Graph2D extends LayoutGraph {
  /**
   * New elements only ever get copies of these defaults, so changing a default later leaves
   * existing elements alone.
   */
  private NodeRealizer defaultNodeRealizer = new ShapeNodeRealizer();
  private EdgeRealizer defaultEdgeRealizer = new PolyLineEdgeRealizer();
  /**
   * Keyed by Node; filled lazily by getRealizer and emptied by removeNode and moveSubGraph.
   */
  private final Map nodeRealizers = new HashMap();
  /** The realizer for the node being created by {@link #createNode(NodeRealizer)}. */
  private NodeRealizer pendingRealizer;

  /**
   * Notification and update loops walk a copy of these lists, so a callback may register or remove
   * entries meanwhile.
   */
  private final List views = new ArrayList();
  private final List graph2DListeners = new ArrayList();
  private final List selectionListeners = new ArrayList();
  private final DrawableList drawables = new DrawableList();
  private URL url;

  public Graph2D() {
  }

  // ---------------------------------------------------------------- elements and realizers

  /**
   * Creates a node with the given realizer (not a copy).
   */
  public Node createNode(NodeRealizer r) {
    // If listeners ask for the realizer during super.createNode, getRealizer hands them r and
    // clears the field, so exactly this node receives r.
    pendingRealizer = r;
    try {
      Node v = createNode();
      // Binds r here when nobody asked for it during creation.
      getRealizer(v);
      return v;
    } finally {
      // Cleared in finally so a failed creation cannot pass r on to the next node.
      pendingRealizer = null;
    }
  }

  public Node createNode() {
    Node v = super.createNode();
    // Forces the realizer into existence right away, so every node of this graph has a bound one.
    getRealizer(v);
    return v;
  }

  /**
   * Creates an edge that carries a copy of the default edge realizer.
   */
  public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
    // Each edge gets its own copy, held by the RealizedEdge itself rather than in a map.
    return new RealizedEdge(this, v, e1, w, e2, d1, d2, defaultEdgeRealizer.createCopy());
  }

  /**
   * Returns the realizer of the node. A node of this graph without one (e.g. while listeners hear
   * of its creation) gets a copy of the default realizer.
   */
  public NodeRealizer getRealizer(Node v) {
    NodeRealizer r = (NodeRealizer) nodeRealizers.get(v);
    // The graph check keeps nodes of other graphs from getting a realizer here; they give null.
    if (r == null && v.getGraph() == this) {
      r = pendingRealizer != null ? pendingRealizer : defaultNodeRealizer.createCopy();
      // Used only once: a second node created during the same call gets a default copy.
      pendingRealizer = null;
      r.bindNode(v);
      nodeRealizers.put(v, r);
    }
    return r;
  }

  public EdgeRealizer getRealizer(Edge e) {
    return e instanceof RealizedEdge ? ((RealizedEdge) e).realizer : null;
  }

  /**
   * Replaces the realizer of the node; Graph2DListeners hear a "realizer" event with the node as
   * subject.
   */
  public void setRealizer(Node v, NodeRealizer r) {
    NodeRealizer old = getRealizer(v);
    if (old != null) {
      // The old realizer is unbound so it no longer reaches this graph.
      old.bindNode(null);
    }
    r.bindNode(v);
    nodeRealizers.put(v, r);
    r.boundsChanged();
    fireGraph2DEvent(v, "realizer", old, r);
  }

  /**
   * Replaces the realizer of the edge; Graph2DListeners hear a "realizer" event with the edge as
   * subject.
   */
  public void setRealizer(Edge e, EdgeRealizer r) {
    RealizedEdge re = (RealizedEdge) e;
    EdgeRealizer old = re.realizer;
    if (old != null) {
      old.bindEdge(null);
    }
    re.realizer = r;
    r.bindEdge(e);
    fireGraph2DEvent(e, "realizer", old, r);
  }

  public NodeRealizer getDefaultNodeRealizer() {
    return defaultNodeRealizer;
  }

  public void setDefaultNodeRealizer(NodeRealizer r) {
    defaultNodeRealizer = r;
  }

  public EdgeRealizer getDefaultEdgeRealizer() {
    return defaultEdgeRealizer;
  }

  public void setDefaultEdgeRealizer(EdgeRealizer r) {
    defaultEdgeRealizer = r;
  }

  public void setLabelText(Node v, String text) {
    getRealizer(v).setLabelText(text);
  }

  public String getLabelText(Node v) {
    return getRealizer(v).getLabelText();
  }

  /**
   * Removes the node and its edges. Their selection is cleared first, so the selection listeners
   * hear of it; then the node's realizer is dropped.
   */
  public void removeNode(Node v) {
    // Selection is cleared while the node and its edges are still in the graph, because the
    // realizers reach the graph and its selection listeners only through their element.
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      setSelected(ec.edge(), false);
    }
    setSelected(v, false);
    super.removeNode(v);
    // The node's realizer is unbound and dropped; edge realizers need no such step, as they live
    // on the edges.
    NodeRealizer r = (NodeRealizer) nodeRealizers.remove(v);
    if (r != null) {
      r.bindNode(null);
    }
  }

  /**
   * Gives the edge new end nodes; its path is then recomputed.
   */
  public void changeEdge(Edge e, Node newSource, Node newTarget) {
    super.changeEdge(e, newSource, newTarget);
    EdgeRealizer r = getRealizer(e);
    if (r != null) {
      // The path ends depend on the end node realizers, so the cached path must be recomputed.
      r.setDirty();
    }
  }

  /**
   * Moves the nodes into the target graph; if that is a Graph2D their realizers go along.
   */
  public EdgeList moveSubGraph(NodeList nodes, Graph target) {
    if (target instanceof Graph2D) {
      // Realizers go into the target's map before the move so that, once the nodes belong to the
      // target, its getRealizer finds them instead of making default copies.
      Map dest = ((Graph2D) target).nodeRealizers;
      for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        dest.put(nc.node(), getRealizer(nc.node()));
      }
    }
    EdgeList result = super.moveSubGraph(nodes, target);
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      // Dropped from this map in either case; for a target that is not a Graph2D the realizers are
      // not carried over.
      nodeRealizers.remove(nc.node());
    }
    return result;
  }

  // ---------------------------------------------------------------- LayoutGraph

  public NodeLayout getLayout(Node v) {
    // The realizers are the layout objects, so a layout algorithm writes straight into what is
    // drawn.
    return getRealizer(v);
  }

  public EdgeLayout getLayout(Edge e) {
    return getRealizer(e);
  }

  public NodeLabelLayout[] getLabelLayout(Node v) {
    NodeRealizer r = getRealizer(v);
    // A new array on each call; the labels in it are the live objects.
    NodeLabelLayout[] result = new NodeLabelLayout[r.labelCount()];
    for (int i = 0; i < result.length; i++) {
      result[i] = r.getLabel(i);
    }
    return result;
  }

  public EdgeLabelLayout[] getLabelLayout(Edge e) {
    EdgeRealizer r = getRealizer(e);
    EdgeLabelLayout[] result = new EdgeLabelLayout[r.labelCount()];
    for (int i = 0; i < result.length; i++) {
      result[i] = r.getLabel(i);
    }
    return result;
  }

  public Node getFeature(NodeLabelLayout l) {
    // The casts expect label objects that came from this graph's realizers.
    return ((NodeLabel) l).getNode();
  }

  public Edge getFeature(EdgeLabelLayout l) {
    return ((EdgeLabel) l).getEdge();
  }

  /**
   * Returns the box around all nodes, edge paths, bends and labels, as views show them; an empty
   * graph gives an empty rectangle at the origin.
   */
  Rectangle getContentBounds() {
    Rectangle2D r = null;
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      NodeRealizer nr = getRealizer(nc.node());
      if (r == null) {
        // Starting at the first node's corner with zero size keeps the origin out of the box;
        // starting from an empty rectangle at 0,0 would pull it in.
        r = new Rectangle2D.Double(nr.getX(), nr.getY(), 0, 0);
      }
      nr.calcUnionRect(r);
    }
    // No nodes means no edges either, so the edge loop can be skipped.
    if (r == null) {
      return new Rectangle(0, 0, 0, 0);
    }
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      getRealizer(ec.edge()).calcUnionRect(r);
    }
    // getBounds rounds outward to whole numbers.
    return r.getBounds();
  }

  // ---------------------------------------------------------------- selection

  public boolean isSelected(Node v) {
    return getRealizer(v).isSelected();
  }

  public boolean isSelected(Edge e) {
    return getRealizer(e).isSelected();
  }

  public void setSelected(Node v, boolean b) {
    getRealizer(v).setSelected(b);
  }

  public void setSelected(Edge e, boolean b) {
    getRealizer(e).setSelected(b);
  }

  public NodeCursor selectedNodes() {
    // Builds a snapshot list, so the returned cursor does not change if the selection changes
    // while it is walked.
    NodeList l = new NodeList();
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      if (isSelected(nc.node())) {
        l.add(nc.node());
      }
    }
    return l.nodes();
  }

  public EdgeCursor selectedEdges() {
    EdgeList l = new EdgeList();
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      if (isSelected(ec.edge())) {
        l.add(ec.edge());
      }
    }
    return l.edges();
  }

  public BendCursor selectedBends() {
    BendList l = new BendList();
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      // Walks each edge's bends in path order, so the bends come grouped by edge, in edge order.
      for (ListCell c = getRealizer(ec.edge()).bends.firstCell(); c != null; c = c.succ()) {
        if (((Bend) c.getInfo()).isSelected()) {
          l.add(c.getInfo());
        }
      }
    }
    return l.bends();
  }

  /**
   * Returns a cursor over the bends of all edges.
   */
  public BendCursor bends() {
    return new AllBendsCursor(this);
  }

  public boolean isSelectionEmpty() {
    // Each check builds a full list, so this walks all nodes, edges and bends.
    return !selectedNodes().ok() && !selectedEdges().ok() && !selectedBends().ok();
  }

  /**
   * Unselects all nodes, edges and bends.
   */
  public void unselectAll() {
    // Goes through the setters, so each element that was selected fires one selection event.
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      setSelected(nc.node(), false);
    }
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      setSelected(ec.edge(), false);
      for (BendCursor bc = getRealizer(ec.edge()).bends(); bc.ok(); bc.next()) {
        bc.bend().setSelected(false);
      }
    }
  }

  public void moveNodes(NodeCursor nc, double dx, double dy) {
    // The cursor is rewound first, so all of its elements move whatever its position was.
    for (nc.toFirst(); nc.ok(); nc.next()) {
      getRealizer(nc.node()).moveBy(dx, dy);
    }
  }

  public void moveBends(BendCursor bc, double dx, double dy) {
    for (bc.toFirst(); bc.ok(); bc.next()) {
      bc.bend().moveBy(dx, dy);
    }
  }

  // ---------------------------------------------------------------- listeners

  public void addGraph2DListener(Graph2DListener l) {
    graph2DListeners.add(l);
  }

  public Iterator getGraph2DListeners() {
    return new ArrayList(graph2DListeners).iterator();
  }

  public void addGraph2DSelectionListener(Graph2DSelectionListener l) {
    selectionListeners.add(l);
  }

  public Iterator getGraph2DSelectionListeners() {
    return new ArrayList(selectionListeners).iterator();
  }

  void fireGraph2DEvent(Object subject, String property, Object oldValue, Object newValue) {
    // No event object is built when nobody listens.
    if (!graph2DListeners.isEmpty()) {
      Graph2DEvent ev = new Graph2DEvent(this, subject, property, oldValue, newValue);
      for (Iterator it = getGraph2DListeners(); it.hasNext(); ) {
        ((Graph2DListener) it.next()).onGraph2DEvent(ev);
      }
    }
  }

  void fireSelectionEvent(Object subject) {
    if (!selectionListeners.isEmpty()) {
      Graph2DSelectionEvent ev = new Graph2DSelectionEvent(this, subject);
      for (Iterator it = getGraph2DSelectionListeners(); it.hasNext(); ) {
        ((Graph2DSelectionListener) it.next()).onGraph2DSelectionEvent(ev);
      }
    }
  }

  // ---------------------------------------------------------------- views and drawables

  /**
   * Registers a view that {@link #updateViews()} refreshes.
   */
  public void registerView(View v) {
    // Registering the same view twice has no effect, so it is refreshed only once.
    if (!views.contains(v)) {
      views.add(v);
    }
  }

  public void removeView(View v) {
    views.remove(v);
  }

  public Iterator getViews() {
    return new ArrayList(views).iterator();
  }

  /**
   * Refreshes all registered views.
   */
  public void updateViews() {
    for (Iterator it = getViews(); it.hasNext(); ) {
      ((View) it.next()).updateView();
    }
  }

  /**
   * Returns the first registered Graph2DView, else the first registered view, or null.
   */
  public View getCurrentView() {
    // A Graph2DView wins even when it was registered after other views.
    for (int i = 0; i < views.size(); i++) {
      if (views.get(i) instanceof Graph2DView) {
        return (View) views.get(i);
      }
    }
    return views.isEmpty() ? null : (View) views.get(0);
  }

  /**
   * Fits the content of every registered Graph2DView.
   */
  public void fitGraph2DView() {
    for (Iterator it = getViews(); it.hasNext(); ) {
      Object v = it.next();
      if (v instanceof Graph2DView) {
        ((Graph2DView) v).fitContent();
      }
    }
  }

  /**
   * Adds a drawable that every view of this graph paints on top of it.
   */
  public void addDrawable(Drawable d) {
    drawables.add(d);
  }

  public void removeDrawable(Drawable d) {
    drawables.remove(d);
  }

  public URL getURL() {
    return url;
  }

  /**
   * Sets the location the graph was read from; relative image paths are resolved against it.
   */
  public void setURL(URL url) {
    this.url = url;
  }

  // ---------------------------------------------------------------- painting

  /**
   * Paints the edges, then the nodes, then the graph's drawables into a graphics context that maps
   * world coordinates.
   */
  public void paint(Graphics2D gfx) {
    // Edges come first so node shapes cover the edge ends; drawables come last and lie on top.
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      getRealizer(ec.edge()).paint(gfx);
    }
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      getRealizer(nc.node()).paint(gfx);
    }
    paintDrawables(gfx);
  }

  void paintDrawables(Graphics2D gfx) {
    drawables.paint(gfx);
  }
}
