/*
 * Splits the graph into connected components with an iterative search, then lays out each one on
 * its own by hiding all nodes and unhiding one component at a time, recording each component's
 * bounding box. After everything is unhidden, arrangeComponentGraphs packs the boxes into rows and
 * setOrigin moves each component into its slot. The edge list of each component comes from the
 * out-edges of its nodes. The full node array and edge list are captured before hiding, so
 * unhideAll can restore the graph. A graph with at most one component goes straight to the core.
 */
package y.layout;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * A layout stage that lays out each connected component of the graph on its own with the core
 * layouter and then arranges the components side by side in rows, so that they do not overlap.
 * The rows are filled so that the whole arrangement approaches the aspect ratio of the preferred
 * layout size.
 */
public class ComponentLayouter extends AbstractLayoutStage
{
  /**
   * The default preferred size of 800x600 makes the target aspect ratio 4/3.
   */
  private double preferredWidth = 800;
  private double preferredHeight = 600;
  private double gridSpacing = 0;
  private double componentSpacing = 20;

  public ComponentLayouter()
  {
  }

  public ComponentLayouter(Layouter core)
  {
    super(core);
  }

  /**
   * Sets the size whose aspect ratio the arrangement of the components approaches.
   */
  public void setPreferredLayoutSize(double width, double height)
  {
    preferredWidth = width;
    preferredHeight = height;
  }

  /**
   * Sets the grid the upper-left corners of the arranged components snap to; 0 means no grid.
   */
  public void setGridSpacing(double gridSpacing)
  {
    this.gridSpacing = gridSpacing;
  }

  /**
   * Sets the free space kept between two components.
   */
  public void setComponentSpacing(double componentSpacing)
  {
    this.componentSpacing = componentSpacing;
  }

  /**
   * Returns whether the core layouter can lay out each component.
   */
  public boolean canLayout(LayoutGraph graph)
  {
    // Without a core there is nothing to ask, so any graph is accepted.
    if (getCoreLayouter() == null) {
      return true;
    }
    NodeList[] comps = components(graph);
    if (comps.length <= 1) {
      return canLayoutCore(graph);
    }
    // The node array and edge list are taken while everything is still visible; afterwards they
    // are used to restore the graph.
    EdgeList[] edges = componentEdges(comps);
    EdgeList allEdges = graph.getEdgeList();
    Node[] allNodes = graph.getNodeArray();
    hideAll(graph, allNodes);
    boolean result = true;
    // The loop stops at the first component the core rejects, and that component is hidden again
    // before the loop ends.
    for (int i = 0; i < comps.length && result; i++) {
      unhide(graph, comps[i], edges[i]);
      result = canLayoutCore(graph);
      hide(graph, comps[i]);
    }
    unhideAll(graph, allNodes, allEdges);
    return result;
  }

  public void doLayout(LayoutGraph graph)
  {
    NodeList[] comps = components(graph);
    if (comps.length <= 1) {
      doLayoutCore(graph);
      return;
    }
    EdgeList[] edges = componentEdges(comps);
    YRectangle[] boxes = new YRectangle[comps.length];
    EdgeList allEdges = graph.getEdgeList();
    Node[] allNodes = graph.getNodeArray();
    hideAll(graph, allNodes);
    for (int i = 0; i < comps.length; i++) {
      unhide(graph, comps[i], edges[i]);
      doLayoutCore(graph);
      // The box is measured while only this component is visible, right after the core placed it.
      boxes[i] = boundingBox(graph, comps[i], edges[i]);
      hide(graph, comps[i]);
    }
    unhideAll(graph, allNodes, allEdges);
    // A preferred height of 0 or less falls back to a square ratio of 1.
    double ratio = preferredHeight > 0 ? preferredWidth / preferredHeight : 1;
    arrangeComponentGraphs(graph, comps, edges, boxes, ratio);
  }

  /**
   * Arranges the components in rows, in the given order, with the component spacing between them.
   * A row is closed when the next component would make it wider than the width that gives the
   * arrangement the aspect ratio <code>aspectRatio</code> (width / height). The first row starts at
   * the upper-left corner of the union of all boxes.
   */
  protected void arrangeComponentGraphs(LayoutGraph graph, NodeList[] comps, EdgeList[] edges,
                                        YRectangle[] boxes, double aspectRatio)
  {
    double area = 0;
    double maxWidth = 0;
    double startX = Double.MAX_VALUE, startY = Double.MAX_VALUE;
    for (int i = 0; i < boxes.length; i++) {
      // Each box counts with the spacing added to its width and height, so the total approximates
      // the area the arrangement needs.
      area += (boxes[i].getWidth() + componentSpacing) * (boxes[i].getHeight() + componentSpacing);
      maxWidth = Math.max(maxWidth, boxes[i].getWidth());
      startX = Math.min(startX, boxes[i].getX());
      startY = Math.min(startY, boxes[i].getY());
    }
    // A row is as wide as a rectangle of that area with the wanted ratio, but never narrower than
    // the widest box. Example: four 100x100 boxes with spacing 20 and ratio 4/3 give an area of
    // 57600 and a row width of about 277. Two boxes fit per row (0 to 100 and 120 to 220), and the
    // third starts a new row at y = 120.
    double rowWidth = Math.max(maxWidth, Math.sqrt(area * aspectRatio));
    double x = startX, y = startY, rowHeight = 0;
    for (int i = 0; i < comps.length; i++) {
      // The test x > startX keeps at least one component in every row, even one wider than
      // rowWidth.
      if (x > startX && x - startX + boxes[i].getWidth() > rowWidth) {
        x = startX;
        y += rowHeight + componentSpacing;
        rowHeight = 0;
      }
      // Snapping rounds up, so a component never moves left of or above its slot and the spacing
      // is kept.
      double ox = snap(x), oy = snap(y);
      setOrigin(graph, comps[i], edges[i], new YPoint(ox, oy), boxes[i]);
      x = ox + boxes[i].getWidth() + componentSpacing;
      // The row height includes how far snapping pushed this component down.
      rowHeight = Math.max(rowHeight, oy - y + boxes[i].getHeight());
    }
  }

  private double snap(double v)
  {
    // Rounds up to the next multiple of the grid: with grid 25, 30 becomes 50 and 50 stays 50.
    return gridSpacing > 0 ? Math.ceil(v / gridSpacing) * gridSpacing : v;
  }

  /**
   * Moves the component (its nodes and the bends of its edges) so that the upper-left corner of
   * its bounding box lands on <code>origin</code>.
   */
  protected void setOrigin(LayoutGraph graph, NodeList nodes, EdgeList edges, YPoint origin,
                           YRectangle box)
  {
    double dx = origin.getX() - box.getX();
    double dy = origin.getY() - box.getY();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      NodeLayout nl = graph.getLayout(nc.node());
      nl.setLocation(nl.getX() + dx, nl.getY() + dy);
    }
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = graph.getLayout(ec.edge());
      // The bends are copied out first because clearPoints empties the list that getPoint reads.
      // Ports are relative to node centers, so they move with the nodes.
      YPoint[] bends = new YPoint[el.pointCount()];
      for (int i = 0; i < bends.length; i++) {
        bends[i] = el.getPoint(i);
      }
      el.clearPoints();
      for (int i = 0; i < bends.length; i++) {
        el.addPoint(bends[i].getX() + dx, bends[i].getY() + dy);
      }
    }
  }

  /**
   * Returns the bounding box of the nodes and bends of a component.
   */
  static YRectangle boundingBox(LayoutGraph graph, NodeList nodes, EdgeList edges)
  {
    // Starting at the extreme doubles lets the first node set every bound.
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      NodeLayout nl = graph.getLayout(nc.node());
      minX = Math.min(minX, nl.getX());
      minY = Math.min(minY, nl.getY());
      maxX = Math.max(maxX, nl.getX() + nl.getWidth());
      maxY = Math.max(maxY, nl.getY() + nl.getHeight());
    }
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = graph.getLayout(ec.edge());
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        minX = Math.min(minX, p.getX());
        minY = Math.min(minY, p.getY());
        maxX = Math.max(maxX, p.getX());
        maxY = Math.max(maxY, p.getY());
      }
    }
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns the node sets of the connected components, edge directions ignored.
   */
  static NodeList[] components(LayoutGraph graph)
  {
    // A node is marked when it is pushed, not when it is popped, so each node enters the stack at
    // most once.
    NodeMap seen = graph.createNodeMap();
    java.util.ArrayList comps = new java.util.ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (seen.getBool(nc.node())) {
        continue;
      }
      NodeList comp = new NodeList();
      NodeList stack = new NodeList();
      stack.add(nc.node());
      seen.setBool(nc.node(), true);
      while (!stack.isEmpty()) {
        Node v = stack.popNode();
        comp.add(v);
        // Neighbors are followed whatever the edge direction, so direction does not split a
        // component.
        for (NodeCursor nb = v.neighbors(); nb.ok(); nb.next()) {
          if (!seen.getBool(nb.node())) {
            seen.setBool(nb.node(), true);
            stack.add(nb.node());
          }
        }
      }
      comps.add(comp);
    }
    // The node map is released once the search is done.
    graph.disposeNodeMap(seen);
    return (NodeList[]) comps.toArray(new NodeList[comps.size()]);
  }

  private static EdgeList[] componentEdges(NodeList[] comps)
  {
    EdgeList[] edges = new EdgeList[comps.length];
    for (int i = 0; i < comps.length; i++) {
      edges[i] = new EdgeList();
      for (NodeCursor nc = comps[i].nodes(); nc.ok(); nc.next()) {
        // Only out-edges are gathered, so each edge, whose ends share a component, is listed
        // exactly once, under its source's component.
        edges[i].addAll(nc.node().outEdges());
      }
    }
    return edges;
  }

  private static void hideAll(LayoutGraph graph, Node[] nodes)
  {
    for (int i = 0; i < nodes.length; i++) {
      graph.hide(nodes[i]);
    }
  }

  private static void hide(LayoutGraph graph, NodeList nodes)
  {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      graph.hide(nc.node());
    }
  }

  /**
   * Nodes are unhidden before edges, so each edge's end nodes are back in the graph when the edge
   * returns.
   */
  private static void unhide(LayoutGraph graph, NodeList nodes, EdgeList edges)
  {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      graph.unhide(nc.node());
    }
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      graph.unhide(ec.edge());
    }
  }

  private static void unhideAll(LayoutGraph graph, Node[] nodes, EdgeList edges)
  {
    for (int i = 0; i < nodes.length; i++) {
      graph.unhide(nodes[i]);
    }
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      graph.unhide(ec.edge());
    }
  }
}
