/*
 * Holds everything needed to draw one edge: the bend list, the two ports, arrows, colour, line
 * type and labels, plus a cached GeneralPath. Subclasses supply only calculatePath; getPath calls
 * it lazily while the dirty flag is set, and every change to the geometry (bends, ports, binding)
 * sets that flag. The realizer reaches its graph through the bound edge, so node realizers,
 * selection events and a non-empty path exist only while the edge is in a Graph2D. It also serves
 * as the EdgeLayout that layout code reads and writes, with the bends as the layout's points.
 */
package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import y.base.Edge;
import y.base.Graph;
import y.base.ListCell;
import y.geom.YPoint;
import y.layout.EdgeLayout;

/**
 * The geometry and look of an edge: its bends, its two ports (end points relative to the node
 * centres), arrows, line colour and type, labels and selection state. Subclasses compute the
 * drawn path; it is cached until {@link #setDirty()} marks it outdated (moving a bend, a port or
 * an end node does that).
 */
public abstract class EdgeRealizer implements EdgeLayout {
  /** The bends, in order from source to target. */
  BendList bends = new BendList();
  /**
   * Each port is given this realizer as its owner when set.
   */
  Port sourcePort, targetPort;
  Arrow arrow = Arrow.NONE, sourceArrow = Arrow.NONE;
  Color lineColor = Color.black;
  LineType lineType = LineType.LINE_1;
  boolean selected;
  /**
   * EdgeLabel objects, each with this realizer as owner.
   */
  ArrayList labels = new ArrayList();
  Edge edge;

  /**
   * Reused across recomputations: getPath resets and refills this same object, so a caller holding
   * it sees later updates.
   */
  private final GeneralPath path = new GeneralPath();
  /**
   * Starts true so the first getPath computes the path.
   */
  private boolean dirty = true;

  public EdgeRealizer() {
    // Uses the setters so each port gets its owner set.
    setSourcePort(new Port());
    setTargetPort(new Port());
  }

  /**
   * Creates a realizer with the bends, ports, style and copies of the labels of another one.
   */
  public EdgeRealizer(EdgeRealizer r) {
    setSourcePort(r.sourcePort.createCopy());
    setTargetPort(r.targetPort.createCopy());
    // Bends are recreated through appendBend so the copies belong to this realizer rather than to
    // r.
    for (ListCell c = r.bends.firstCell(); c != null; c = c.succ()) {
      Bend b = (Bend) c.getInfo();
      appendBend(b.x, b.y);
    }
    arrow = r.arrow;
    sourceArrow = r.sourceArrow;
    lineColor = r.lineColor;
    lineType = r.lineType;
    for (int i = 0; i < r.labelCount(); i++) {
      // Labels are copied so that each is owned by a single realizer.
      addLabel(r.getLabel(i).createCopy());
    }
  }

  /**
   * Returns a copy of this realizer, bound to no edge.
   */
  public abstract EdgeRealizer createCopy();

  /**
   * Computes the drawn path from the source node border through the bends to the target node
   * border.
   */
  protected abstract void calculatePath(GeneralPath path);

  // ---------------------------------------------------------------- binding

  void bindEdge(Edge e) {
    edge = e;
    // The path depends on the end nodes, so a new binding invalidates it.
    setDirty();
  }

  public Edge getEdge() {
    return edge;
  }

  Graph2D getGraph2D() {
    // Null for an unbound edge or for one in a plain Graph.
    return edge != null && edge.getGraph() instanceof Graph2D ? (Graph2D) edge.getGraph() : null;
  }

  /**
   * Returns the realizer of the source node, or null when the edge is in no Graph2D.
   */
  public NodeRealizer getSourceRealizer() {
    Graph2D g = getGraph2D();
    return g == null ? null : g.getRealizer(edge.source());
  }

  public NodeRealizer getTargetRealizer() {
    Graph2D g = getGraph2D();
    return g == null ? null : g.getRealizer(edge.target());
  }

  // ---------------------------------------------------------------- path

  /**
   * Marks the path as outdated.
   */
  public void setDirty() {
    dirty = true;
  }

  /**
   * Returns the drawn path, recomputed if outdated. It is empty while the edge is in no Graph2D or
   * its ends overlap so that no border point is found.
   */
  public GeneralPath getPath() {
    if (dirty) {
      path.reset();
      // Without both node realizers calculatePath has no node borders to work from, so the path
      // stays empty.
      if (getSourceRealizer() != null && getTargetRealizer() != null) {
        calculatePath(path);
      }
      // Cleared even when the path stays empty, so binding the edge later must call setDirty, as
      // bindEdge does.
      dirty = false;
    }
    return path;
  }

  /**
   * Returns whether a segment of the path runs through the interior of the rectangle.
   */
  public boolean pathIntersects(Rectangle2D r) {
    float[] c = new float[6];
    float lx = 0, ly = 0;
    // Curves are flattened with flatness 1.0 so only straight segments need testing; a move-to
    // only records the start point.
    for (PathIterator pi = getPath().getPathIterator(null, 1.0); !pi.isDone(); pi.next()) {
      int type = pi.currentSegment(c);
      if (type == PathIterator.SEG_LINETO && EdgePaths.segmentIntersectsRect(r, lx, ly, c[0], c[1])) {
        return true;
      }
      lx = c[0];
      ly = c[1];
    }
    return false;
  }

  /**
   * Adds the path, the bends and the labels to the rectangle.
   */
  public void calcUnionRect(Rectangle2D r) {
    GeneralPath p = getPath();
    // An empty path adds nothing; bends and labels are still added.
    if (p.getCurrentPoint() != null) {
      Rectangle2D b = p.getBounds2D();
      r.add(b.getMinX(), b.getMinY());
      r.add(b.getMaxX(), b.getMaxY());
    }
    for (ListCell c = bends.firstCell(); c != null; c = c.succ()) {
      Bend b = (Bend) c.getInfo();
      r.add(b.x, b.y);
    }
    for (int i = 0; i < labels.size(); i++) {
      getLabel(i).calcUnionRect(r);
    }
  }

  // ---------------------------------------------------------------- bends

  public int bendCount() {
    return bends.size();
  }

  public BendCursor bends() {
    return bends.bends();
  }

  /**
   * Returns the bend at the index, or null when there is none.
   */
  public Bend getBend(int i) {
    // Out-of-range indices give null instead of an exception.
    return i >= 0 && i < bends.size() ? (Bend) bends.elementAt(i) : null;
  }

  /**
   * Creates a bend at (x,y) next to the reference bend: after it for {@link Graph#AFTER}, before it
   * for {@link Graph#BEFORE}. Without a reference bend the new bend goes to the end (after) or the
   * front (before). Returns null if the reference bend is not a bend of this realizer.
   */
  public Bend createBend(double x, double y, Bend ref, int where) {
    Bend b = new Bend(this, x, y);
    // E.g. with bends A,B, createBend(x,y,B,BEFORE) gives A,new,B, while a null reference with
    // BEFORE gives new,A,B.
    if (ref == null) {
      if (where == Graph.BEFORE) {
        bends.addFirst(b);
      } else {
        bends.addLast(b);
      }
    } else {
      // A bend of another realizer is not found here, so nothing is inserted.
      ListCell c = bends.findCell(ref);
      if (c == null) {
        return null;
      }
      if (where == Graph.BEFORE) {
        bends.insertBefore(b, c);
      } else {
        bends.insertAfter(b, c);
      }
    }
    setDirty();
    return b;
  }

  public Bend appendBend(double x, double y) {
    return createBend(x, y, null, Graph.AFTER);
  }

  public void removeBend(Bend b) {
    // The path is marked dirty only when the bend was actually in the list.
    if (bends.remove(b)) {
      setDirty();
    }
  }

  public void clearBends() {
    bends.clear();
    setDirty();
  }

  // ---------------------------------------------------------------- EdgeLayout

  public int pointCount() {
    // Layout points are the bends only; the ends are the ports, read through getSourcePoint and
    // getTargetPoint.
    return bendCount();
  }

  public YPoint getPoint(int i) {
    Bend b = getBend(i);
    return new YPoint(b.x, b.y);
  }

  public void addPoint(double x, double y) {
    appendBend(x, y);
  }

  public void clearPoints() {
    clearBends();
  }

  /**
   * Returns the source port offset from the source node's centre.
   */
  public YPoint getSourcePoint() {
    // Relative to the node centre, which is what FreeModel adds it to.
    return new YPoint(sourcePort.getOffsetX(), sourcePort.getOffsetY());
  }

  public YPoint getTargetPoint() {
    return new YPoint(targetPort.getOffsetX(), targetPort.getOffsetY());
  }

  public void setSourcePoint(YPoint p) {
    sourcePort.setOffsets(p.getX(), p.getY());
  }

  public void setTargetPoint(YPoint p) {
    targetPort.setOffsets(p.getX(), p.getY());
  }

  // ---------------------------------------------------------------- ports

  public Port getSourcePort() {
    return sourcePort;
  }

  public Port getTargetPort() {
    return targetPort;
  }

  public void setSourcePort(Port p) {
    sourcePort = p;
    p.setRealizer(this);
    setDirty();
  }

  public void setTargetPort(Port p) {
    targetPort = p;
    p.setRealizer(this);
    setDirty();
  }

  // ---------------------------------------------------------------- labels

  public int labelCount() {
    return labels.size();
  }

  public EdgeLabel getLabel(int i) {
    return (EdgeLabel) labels.get(i);
  }

  public void addLabel(EdgeLabel l) {
    // The owner is set before adding so the label can reach its edge and node realizers for
    // placement.
    l.owner = this;
    labels.add(l);
  }

  // ---------------------------------------------------------------- style and state

  public Arrow getArrow() {
    return arrow;
  }

  /**
   * Sets the arrow at the target end.
   */
  public void setArrow(Arrow a) {
    arrow = a;
  }

  public Arrow getSourceArrow() {
    return sourceArrow;
  }

  public void setSourceArrow(Arrow a) {
    sourceArrow = a;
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
   * Sets the selection state; a change is told to the selection listeners of the edge's graph.
   */
  public void setSelected(boolean b) {
    if (selected != b) {
      // Only a real change fires; the event's subject is the edge, not the realizer.
      selected = b;
      Graph2D g = getGraph2D();
      if (g != null) {
        g.fireSelectionEvent(edge);
      }
    }
  }

  // ---------------------------------------------------------------- painting

  /**
   * Paints the path, the arrows, the bends and ports when selected, and the labels.
   */
  public void paint(Graphics2D gfx) {
    GeneralPath p = getPath();
    // An empty path paints nothing at all, labels included.
    if (p.getCurrentPoint() == null) {
      return;
    }
    gfx.setColor(lineColor);
    // LineType is used directly as the stroke.
    gfx.setStroke(lineType);
    gfx.draw(p);
    paintArrows(gfx, p);
    if (selected) {
      // Bends and port markers show only on a selected edge, drawn over the line.
      for (ListCell c = bends.firstCell(); c != null; c = c.succ()) {
        ((Bend) c.getInfo()).paint(gfx);
      }
      sourcePort.paint(gfx, getSourceRealizer());
      targetPort.paint(gfx, getTargetRealizer());
    }
    for (int i = 0; i < labels.size(); i++) {
      getLabel(i).paint(gfx);
    }
  }

  /**
   * Paints the source arrow at the start of the path pointing backwards along the first segment
   * and the target arrow at the end pointing along the last segment.
   */
  private void paintArrows(Graphics2D gfx, GeneralPath p) {
    float[] c = new float[6];
    // x0,y0 and x1,y1 keep the first two points; px,py and lx,ly trail the last two.
    double x0 = 0, y0 = 0, x1 = 0, y1 = 0, px = 0, py = 0, lx = 0, ly = 0;
    int n = 0;
    // Walks the flattened path so curves end in straight segments that give a usable direction.
    for (PathIterator pi = p.getPathIterator(null, 1.0); !pi.isDone(); pi.next()) {
      pi.currentSegment(c);
      if (n == 0) {
        x0 = c[0]; y0 = c[1];
      } else if (n == 1) {
        x1 = c[0]; y1 = c[1];
      }
      px = lx; py = ly;
      lx = c[0]; ly = c[1];
      n++;
    }
    // Fewer than two points give no direction for either arrow.
    if (n < 2) {
      return;
    }
    // E.g. points (0,0),(10,0),(10,20) put the source arrow at (0,0) pointing (-1,0) and the
    // target arrow at (10,20) pointing (0,1); d is checked so coincident points never divide by
    // zero.
    double d = Math.hypot(x0 - x1, y0 - y1);
    if (d > 0) {
      sourceArrow.paint(gfx, x0, y0, (x0 - x1) / d, (y0 - y1) / d);
    }
    d = Math.hypot(lx - px, ly - py);
    if (d > 0) {
      arrow.paint(gfx, lx, ly, (lx - px) / d, (ly - py) / d);
    }
  }
}
