/*
 * Holds the box, the style and the labels of one node, paints it and finds where edges meet its
 * border. Every geometry setter ends in boundsChanged, which marks the edge realizers of the bound
 * node as outdated, while style setters do not. Labels get this realizer as their owner in
 * addLabel and read its box to place themselves. findIntersection bisects between a point inside
 * and a point outside, using contains, which subclasses narrow to their shape.
 */
package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import y.base.EdgeCursor;
import y.base.Node;
import y.layout.NodeLayout;

/**
 * The geometry and look of a node: its bounding box in world coordinates, fill and line colour,
 * line type, labels and selection state. It paints the node and answers hit tests. Changing the
 * geometry of a realizer bound to a node marks the paths of the node's edges for recomputation.
 */
public abstract class NodeRealizer implements NodeLayout {
  /**
   * The upper left corner and the size, in world coordinates.
   */
  double x, y, width = 30, height = 30;
  Color fillColor = new Color(0xFF, 0xCC, 0x00);
  Color lineColor = Color.black;
  LineType lineType = LineType.LINE_1;
  boolean selected;
  ArrayList labels = new ArrayList();
  /**
   * Set through bindNode; until then getGraph2D is null, and geometry changes and selection
   * changes notify no one.
   */
  Node node;

  /**
   * Creates a realizer of size 30x30 at the origin with one empty label.
   */
  public NodeRealizer() {
    // Every new realizer starts with one empty label, which getLabel and the label text methods
    // use.
    addLabel(new NodeLabel());
  }

  /**
   * Creates a realizer with the geometry, style and copies of the labels of another one.
   */
  public NodeRealizer(NodeRealizer r) {
    // The selection state and the bound node are not copied, so the copy starts unselected and
    // unbound. Colour references are shared.
    x = r.x;
    y = r.y;
    width = r.width;
    height = r.height;
    fillColor = r.fillColor;
    lineColor = r.lineColor;
    lineType = r.lineType;
    for (int i = 0; i < r.labelCount(); i++) {
      // Each label is copied and rebound to this realizer by addLabel.
      addLabel(r.getLabel(i).createCopy());
    }
  }

  /**
   * Returns a copy of this realizer, bound to no node.
   */
  public abstract NodeRealizer createCopy();

  /**
   * Paints the node itself, without labels.
   */
  protected abstract void paintNode(Graphics2D gfx);

  // ---------------------------------------------------------------- binding

  /**
   * Returns the node this realizer is bound to, or null.
   */
  public Node getNode() {
    return node;
  }

  void bindNode(Node n) {
    node = n;
  }

  Graph2D getGraph2D() {
    // Null when unbound or when the node's graph is not a Graph2D.
    return node != null && node.getGraph() instanceof Graph2D ? (Graph2D) node.getGraph() : null;
  }

  /**
   * Marks the paths of the node's edges as outdated after a change of the geometry.
   */
  protected void boundsChanged() {
    Graph2D g = getGraph2D();
    if (g != null) {
      for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
        EdgeRealizer er = g.getRealizer(ec.edge());
        if (er != null) {
          // Edges only get marked here; their paths are recomputed later by their realizers.
          er.setDirty();
        }
      }
    }
  }

  // ---------------------------------------------------------------- geometry

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public double getCenterX() {
    return x + width / 2;
  }

  public double getCenterY() {
    return y + height / 2;
  }

  public void setX(double x) {
    this.x = x;
    boundsChanged();
  }

  public void setY(double y) {
    this.y = y;
    boundsChanged();
  }

  /**
   * Sets the upper left corner.
   */
  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
    boundsChanged();
  }

  public void setCenter(double cx, double cy) {
    // Uses the current size: a 30x30 node centred at (50,50) gets its corner at (35,35).
    setLocation(cx - width / 2, cy - height / 2);
  }

  public void moveBy(double dx, double dy) {
    setLocation(x + dx, y + dy);
  }

  /**
   * Sets the size; the upper left corner stays.
   */
  public void setSize(double w, double h) {
    // Because the corner stays fixed, a change of size also moves the centre.
    width = w;
    height = h;
    boundsChanged();
  }

  public void setWidth(double w) {
    setSize(w, height);
  }

  public void setHeight(double h) {
    setSize(width, h);
  }

  /**
   * Returns whether the point lies in the node's box; shaped realizers narrow this to their shape.
   */
  public boolean contains(double px, double py) {
    // A closed test: points on the border count as inside.
    return px >= x && py >= y && px <= x + width && py <= y + height;
  }

  /**
   * Finds the point where the segment from (x1,y1) to (x2,y2) crosses the border of the node: one
   * end must lie inside or on the border and the other outside. The point is found by bisection
   * against {@link #contains(double, double)}, so it works for any shape. Where the segment misses
   * the shape but crosses the node's box, as from a port that a layout placed on the box beside a
   * narrower shape, the crossing with the box is taken.
   * @return false when both ends lie on the same side of the border.
   */
  public boolean findIntersection(double x1, double y1, double x2, double y2, Point2D result) {
    // The first pass uses the real shape. Only when both ends lie on the same side of it is the
    // pass repeated against the plain box.
    return findIntersection(x1, y1, x2, y2, result, false)
        || findIntersection(x1, y1, x2, y2, result, true);
  }

  private boolean findIntersection(double x1, double y1, double x2, double y2, Point2D result, boolean box) {
    boolean in1 = touches(x1, y1, box);
    if (in1 == touches(x2, y2, box)) {
      return false;
    }
    double ix = x1, iy = y1, ox = x2, oy = y2;
    if (!in1) {
      // After this swap, (ix,iy) is always the end that touches the border and (ox,oy) the end
      // outside it.
      ix = x2; iy = y2; ox = x1; oy = y1;
    }
    // Halves the segment until the ends are no more than 0.001 apart (the sum of the x and y gaps)
    // or 40 halvings are done. Each midpoint replaces the end on its own side.
    for (int i = 0; i < 40 && Math.abs(ix - ox) + Math.abs(iy - oy) > 1e-3; i++) {
      double mx = (ix + ox) / 2, my = (iy + oy) / 2;
      if (inside(mx, my, box)) {
        ix = mx; iy = my;
      } else {
        ox = mx; oy = my;
      }
    }
    // The outside end is returned, so the point lies on the border or just outside it.
    result.setLocation(ox, oy);
    return true;
  }

  private boolean inside(double px, double py, boolean box) {
    // In box mode a subclass's contains is bypassed, so the test uses the plain rectangle.
    return box ? px >= x && py >= y && px <= x + width && py <= y + height : contains(px, py);
  }

  /**
   * Whether the point lies inside or on the border, as the ports a layout places do.
   */
  private boolean touches(double px, double py, boolean box) {
    final double e = 1e-3;
    // A point counts when it, or a point 0.001 away along one axis, is inside. That way an end
    // lying exactly on the border, which a shape test may reject, still counts as inside.
    return inside(px, py, box) || inside(px - e, py, box) || inside(px + e, py, box)
        || inside(px, py - e, box) || inside(px, py + e, box);
  }

  /**
   * Adds the node box and its labels to the rectangle.
   */
  public void calcUnionRect(Rectangle2D r) {
    // The box is added by its two opposite corners; labels add their own boxes.
    r.add(x, y);
    r.add(x + width, y + height);
    for (int i = 0; i < labels.size(); i++) {
      getLabel(i).calcUnionRect(r);
    }
  }

  // ---------------------------------------------------------------- labels

  public int labelCount() {
    return labels.size();
  }

  /**
   * Returns the first label; a realizer without labels gets an empty one.
   */
  public NodeLabel getLabel() {
    if (labels.isEmpty()) {
      // Makes sure that getLabelText and setLabelText always have a label to work on.
      addLabel(new NodeLabel());
    }
    return getLabel(0);
  }

  public NodeLabel getLabel(int i) {
    return (NodeLabel) labels.get(i);
  }

  public void addLabel(NodeLabel l) {
    // A label added to a second realizer belongs to that one afterwards, even if the first still
    // lists it.
    l.owner = this;
    labels.add(l);
  }

  public String getLabelText() {
    return getLabel().getText();
  }

  public void setLabelText(String text) {
    getLabel().setText(text);
  }

  // ---------------------------------------------------------------- style and state

  public Color getFillColor() {
    return fillColor;
  }

  public void setFillColor(Color c) {
    fillColor = c;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color c) {
    lineColor = c;
  }

  public LineType getLineType() {
    return lineType;
  }

  public void setLineType(LineType t) {
    lineType = t;
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * Sets the selection state; a change is told to the selection listeners of the node's graph.
   */
  public void setSelected(boolean b) {
    if (selected != b) {
      selected = b;
      Graph2D g = getGraph2D();
      if (g != null) {
        // The event is fired only on a real change and only for a bound node, and it names the
        // node.
        g.fireSelectionEvent(node);
      }
    }
  }

  // ---------------------------------------------------------------- painting

  /**
   * Paints the node, its selection marks and its labels.
   */
  public void paint(Graphics2D gfx) {
    // Labels are painted last, so they lie above the node and its selection marks.
    paintNode(gfx);
    if (selected) {
      paintHotSpots(gfx);
    }
    paintText(gfx);
  }

  /**
   * Paints the small squares at the corners that mark a selected node.
   */
  protected void paintHotSpots(Graphics2D gfx) {
    gfx.setColor(Color.black);
    double[] xs = {x, x + width};
    double[] ys = {y, y + height};
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 2; j++) {
        // Each mark is a 5x5 square that starts 2 units left of and above a corner, so it covers
        // that corner.
        gfx.fill(new Rectangle2D.Double(xs[i] - 2, ys[j] - 2, 5, 5));
      }
    }
  }

  protected void paintText(Graphics2D gfx) {
    for (int i = 0; i < labels.size(); i++) {
      getLabel(i).paint(gfx);
    }
  }
}
