/*
 * Keeps a layout next to the graph structure, storing no geometry itself: every accessor looks up
 * the NodeLayout or EdgeLayout that subclasses supply and reads or writes through it. Node
 * accessors convert between the box's upper-left corner and its center. Edge accessors convert
 * between ports stored relative to the node center and absolute ports, and build full paths from
 * source port, bends and target port. Absolute ports depend on the current node centers, so nodes
 * should be placed before absolute ports are set; a node moved later carries its ports along.
 */
package y.layout;

import java.awt.Rectangle;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * A graph that also holds a layout: a box for each node, ports and bends for each edge, and
 * label layouts. Subclasses supply the per-element layout objects; all geometry accessors of this
 * class go through them.
 * <p>
 * Edge ports are stored relative to the center of their node (<code>*Rel</code>); the
 * <code>*Abs</code> accessors translate them to absolute coordinates.
 * </p>
 */
public abstract class LayoutGraph extends Graph implements GraphLayout
{
  public LayoutGraph()
  {
    super();
  }

  /**
   * Creates a graph with copies of the nodes the cursor yields and of the edges of g between them.
   */
  public LayoutGraph(Graph g, YCursor subset)
  {
    super(g, subset);
  }

  public abstract NodeLayout getLayout(Node n);

  public abstract EdgeLayout getLayout(Edge e);

  public abstract NodeLabelLayout[] getLabelLayout(Node n);

  public abstract EdgeLabelLayout[] getLabelLayout(Edge e);

  /**
   * Returns the node that owns the given label.
   */
  public abstract Node getFeature(NodeLabelLayout label);

  /**
   * Returns the edge that owns the given label.
   */
  public abstract Edge getFeature(EdgeLabelLayout label);

  // ------------------------------------------------------------ GraphLayout

  public NodeLayout getNodeLayout(Object node)
  {
    // The GraphLayout methods take plain objects and cast them, so anything that is not a Node or
    // Edge throws ClassCastException.
    return getLayout((Node) node);
  }

  public EdgeLayout getEdgeLayout(Object edge)
  {
    return getLayout((Edge) edge);
  }

  public NodeLabelLayout[] getNodeLabelLayout(Object node)
  {
    return getLabelLayout((Node) node);
  }

  public EdgeLabelLayout[] getEdgeLabelLayout(Object edge)
  {
    return getLabelLayout((Edge) edge);
  }

  /**
   * Returns the bounding box of all node boxes and bends, or (0, 0, -1, -1) for a graph without
   * nodes and bends. The double bounds are widened to the enclosing int rectangle.
   */
  public Rectangle getBoundingBox()
  {
    // Starts from an inverted range so the first node or bend sets both bounds; if nothing is
    // seen, minX stays above maxX, which the check below turns into the empty rectangle.
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      NodeLayout nl = getLayout(nc.node());
      minX = Math.min(minX, nl.getX());
      minY = Math.min(minY, nl.getY());
      maxX = Math.max(maxX, nl.getX() + nl.getWidth());
      maxY = Math.max(maxY, nl.getY() + nl.getHeight());
    }
    // Only bend points widen the box; ports are not read here.
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      EdgeLayout el = getLayout(ec.edge());
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        minX = Math.min(minX, p.getX());
        minY = Math.min(minY, p.getY());
        maxX = Math.max(maxX, p.getX());
        maxY = Math.max(maxY, p.getY());
      }
    }
    if (minX > maxX) {
      return new Rectangle(0, 0, -1, -1);
    }
    // Taking the floor of the minimum and the ceiling of the maximum widens the box to whole
    // units: a node at x 0.5 with width 10 gives x 0 and width 11.
    int x = (int) Math.floor(minX);
    int y = (int) Math.floor(minY);
    return new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
  }

  // ------------------------------------------------------------ nodes

  public double getX(Node v)
  {
    return getLayout(v).getX();
  }

  public double getY(Node v)
  {
    return getLayout(v).getY();
  }

  public double getWidth(Node v)
  {
    return getLayout(v).getWidth();
  }

  public double getHeight(Node v)
  {
    return getLayout(v).getHeight();
  }

  public double getCenterX(Node v)
  {
    NodeLayout nl = getLayout(v);
    // The center is the corner plus half the size: x 10 with width 30 gives 25.
    return nl.getX() + nl.getWidth() / 2;
  }

  public double getCenterY(Node v)
  {
    NodeLayout nl = getLayout(v);
    return nl.getY() + nl.getHeight() / 2;
  }

  public YPoint getCenter(Node v)
  {
    return new YPoint(getCenterX(v), getCenterY(v));
  }

  /**
   * Returns the upper-left corner of the node's box.
   */
  public YPoint getLocation(Node v)
  {
    NodeLayout nl = getLayout(v);
    return new YPoint(nl.getX(), nl.getY());
  }

  public YDimension getSize(Node v)
  {
    NodeLayout nl = getLayout(v);
    return new YDimension(nl.getWidth(), nl.getHeight());
  }

  public void setCenter(Node v, double x, double y)
  {
    NodeLayout nl = getLayout(v);
    // Converts the center to the upper-left corner using the current size, so when both change,
    // set the size first.
    nl.setLocation(x - nl.getWidth() / 2, y - nl.getHeight() / 2);
  }

  public void setCenter(Node v, YPoint p)
  {
    setCenter(v, p.getX(), p.getY());
  }

  /**
   * Moves the upper-left corner of the node's box.
   */
  public void setLocation(Node v, double x, double y)
  {
    getLayout(v).setLocation(x, y);
  }

  public void setLocation(Node v, YPoint p)
  {
    getLayout(v).setLocation(p.getX(), p.getY());
  }

  /**
   * Resizes the node's box; the upper-left corner stays.
   */
  public void setSize(Node v, double width, double height)
  {
    getLayout(v).setSize(width, height);
  }

  // ------------------------------------------------------------ edges

  /**
   * Returns the source port relative to the source node's center.
   */
  public YPoint getSourcePointRel(Edge e)
  {
    return getLayout(e).getSourcePoint();
  }

  public YPoint getTargetPointRel(Edge e)
  {
    return getLayout(e).getTargetPoint();
  }

  public void setSourcePointRel(Edge e, YPoint p)
  {
    getLayout(e).setSourcePoint(p);
  }

  public void setTargetPointRel(Edge e, YPoint p)
  {
    getLayout(e).setTargetPoint(p);
  }

  /**
   * Returns the source port in absolute coordinates.
   */
  public YPoint getSourcePointAbs(Edge e)
  {
    // Adds the relative port to the current center of the source node: center (50, 20) and port
    // (5, -10) give (55, 10).
    YPoint p = getLayout(e).getSourcePoint();
    return new YPoint(getCenterX(e.source()) + p.getX(), getCenterY(e.source()) + p.getY());
  }

  public YPoint getTargetPointAbs(Edge e)
  {
    YPoint p = getLayout(e).getTargetPoint();
    return new YPoint(getCenterX(e.target()) + p.getX(), getCenterY(e.target()) + p.getY());
  }

  public void setSourcePointAbs(Edge e, YPoint p)
  {
    // Stores the difference to the node's current center, so a later move of the node moves this
    // port along with it.
    getLayout(e).setSourcePoint(
      new YPoint(p.getX() - getCenterX(e.source()), p.getY() - getCenterY(e.source())));
  }

  public void setTargetPointAbs(Edge e, YPoint p)
  {
    getLayout(e).setTargetPoint(
      new YPoint(p.getX() - getCenterX(e.target()), p.getY() - getCenterY(e.target())));
  }

  /**
   * Returns the bends of the edge.
   */
  public YPointPath getPoints(Edge e)
  {
    // Built from a fresh Vector of the bend points; to change the bends, pass a path to setPoints.
    return new YPointPath(bends(e));
  }

  /**
   * Returns the bends of the edge as a list of YPoint.
   */
  public YList getPointList(Edge e)
  {
    return new YList(bends(e));
  }

  /**
   * Replaces the bends of the edge.
   */
  public void setPoints(Edge e, YPointPath points)
  {
    EdgeLayout el = getLayout(e);
    // All bends are dropped first, so the edge gets exactly the given points in cursor order; the
    // ports stay as they are.
    el.clearPoints();
    for (YCursor c = points.cursor(); c.ok(); c.next()) {
      YPoint p = (YPoint) c.current();
      el.addPoint(p.getX(), p.getY());
    }
  }

  /**
   * Returns the whole path of the edge: the absolute source port, the bends and the absolute
   * target port.
   */
  public YPointPath getPath(Edge e)
  {
    return new YPointPath(path(e));
  }

  /**
   * Returns the whole path of the edge as a list of YPoint.
   */
  public YList getPathList(Edge e)
  {
    return new YList(path(e));
  }

  /**
   * Sets the whole path of the edge: the first point becomes the source port, the last the target
   * port (both absolute), the points between become the bends. A path of fewer than two points
   * only replaces the bends by none.
   */
  public void setPath(Edge e, YList path)
  {
    EdgeLayout el = getLayout(e);
    // The clearing runs before the size check, which is what makes a path of zero or one point
    // yield a straight edge with unchanged ports.
    el.clearPoints();
    if (path.size() < 2) {
      return;
    }
    // Both ends are stored relative to the current node centers, so the nodes must already stand
    // where the path expects them.
    setSourcePointAbs(e, (YPoint) path.first());
    setTargetPointAbs(e, (YPoint) path.last());
    Object[] points = path.toArray();
    // Skips the first and last point, which became the ports; a two-point path adds no bends.
    for (int i = 1; i < points.length - 1; i++) {
      YPoint p = (YPoint) points[i];
      el.addPoint(p.getX(), p.getY());
    }
  }

  /**
   * Collects the bend points in order into a new Vector sized for them; getPoints, getPointList
   * and path all build on it.
   */
  private Vector bends(Edge e)
  {
    EdgeLayout el = getLayout(e);
    Vector v = new Vector(el.pointCount());
    for (int i = 0; i < el.pointCount(); i++) {
      v.add(el.getPoint(i));
    }
    return v;
  }

  private Vector path(Edge e)
  {
    Vector v = bends(e);
    // Inserting at index 0 shifts the bends up by one, giving source port, bends, target port; an
    // edge with two bends yields four points.
    v.add(0, getSourcePointAbs(e));
    v.add(getTargetPointAbs(e));
    return v;
  }
}
