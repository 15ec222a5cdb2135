package y.layout.transformer;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.Geom;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.geom.YPointPath;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * This class transforms the whole graph in some way. The supported
 * ways of transformations are mirroring, rotation, and scaling.
 * Edge labels are not transformed.
 */
public class GraphTransformer extends CanonicMultiStageLayouter {
  public final static int MIRROR_XAXIS = 0;
  public final static int MIRROR_YAXIS = 1;
  public final static int ROTATE = 2;
  public final static int SCALE = 3;

  private int operation = SCALE;
  private double scaleFactorX = 1.0;
  private double scaleFactorY = 1.0;
  private double rotationAngle = 0;
  private boolean scaleNodeSize = false;
  private boolean rotationPending = false;
  private double pendingOffsetX;
  private double pendingOffsetY;

  /**
   * Creates a new instance of GraphTransformer.
   */
  public GraphTransformer() {
    setComponentLayouterEnabled(false);
    setSelfLoopLayouterEnabled(false);
    setParallelEdgeLayouterEnabled(false);
  }

  /**
   * Sets the operation that should be carried out.
   * Possible values are {@link #MIRROR_XAXIS}, {@link #MIRROR_YAXIS}, {@link #ROTATE},
   * and {@link #SCALE}.
   * @param i the new operation.
   */
  public void setOperation(final int i) {
    operation = i;
    if (operation != ROTATE) {
      rotationPending = false;
    }
  }

  /**
   * Returns the operation that will be carried out.
   */
  public int getOperation() {
    return operation;
  }
  /**
   * Sets the rotation angle in degrees that should be used if the
   * operation is to {@link #ROTATE}.
   * @param a the rotation angle in degrees.
   */
  public void setRotationAngle(final double a) {
    rotationAngle = a;
  }

  /**
   * Returns the rotation angle in degrees that will be used if the
   * operation is {@link #ROTATE}.
   */
  public double getRotationAngle() {
    return rotationAngle;
  }

  public void setScaleNodeSize(final boolean scaleNodeSize) {
    this.scaleNodeSize = scaleNodeSize;
  }

  public boolean getScaleNodeSize() {
    return scaleNodeSize;
  }

  /**
   * Sets the scale factor that should be used if the operation is
   * {@link #SCALE}.
   * @param f the scaling factor
   */
  public void setScaleFactor(final double f) {
    scaleFactorX = scaleFactorY = f;
  }

  /**
   * Sets the separate scale factors that should be used if the operation is
   * {@link #SCALE}.
   * @param fx the scaling factor for the x-axis.
   * @param fy the scaling factor for the y-axis.
   */
  public void setScaleFactors(final double fx, final double fy) {
    scaleFactorX = fx;
    scaleFactorY = fy;
  }

  /**
   * Returns the scale factor that will be used in the y-axis if the
   * operation is to {@link #SCALE}.
   */
  public double getScaleFactorY() {
    return scaleFactorY;
  }

  /**
   * Returns the scale factor that will be used in the x-axis if the
   * operation is to {@link #SCALE}.
   */
  public double getScaleFactorX() {
    return scaleFactorX;
  }

  // ==================== implementation of CanonicMultiStageLayouter ==========

  public boolean canLayoutCore(final LayoutGraph graph) {
    return true;
  }

  public void doLayoutCore(final LayoutGraph graph) {
    final Rectangle bounding = graph.getBoundingBox();
    // A box with zero width or height leaves the graph unchanged for every operation, including
    // rotation and scaling.
    if (bounding.getWidth() <= 0 || bounding.getHeight() <= 0) {
      // nothing to do
      return;
    }

    switch (operation) {
      case MIRROR_XAXIS: {
          // mirror nodes
          for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node n = nc.node();
            // Reflects about the box's horizontal center line: y' = 2*top + height - y. Example:
            // top 10 and height 100 map y 30 to 90.
            graph.setCenter(n, mirrorY(graph.getCenter(n), bounding));
          }
          // mirror edges
          for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            // Port offsets are relative to the node center, so only their sign flips; the absolute
            // bends are mirrored separately.
            final YPoint src = graph.getSourcePointRel(e);
            graph.setSourcePointRel(e, new YPoint(src.getX(), -src.getY()));
            final YPoint trg = graph.getTargetPointRel(e);
            graph.setTargetPointRel(e, new YPoint(trg.getX(), -trg.getY()));
            final Vector newPoints = new Vector();
            for (final YPointCursor bc = graph.getPoints(e).points(); bc.ok(); bc.next()) {
              newPoints.add(mirrorY(bc.point(), bounding));
            }
            graph.setPoints(e, new YPointPath(newPoints));
          }
        }
        break;
      case MIRROR_YAXIS: {
          // mirror nodes
          for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node n = nc.node();
            graph.setCenter(n, mirrorX(graph.getCenter(n), bounding));
          }

          // mirror edges
          final Vector newPoints = new Vector();
          for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            final YPoint src = graph.getSourcePointRel(e);
            graph.setSourcePointRel(e, new YPoint(-src.getX(), src.getY()));
            final YPoint trg = graph.getTargetPointRel(e);
            graph.setTargetPointRel(e, new YPoint(-trg.getX(), trg.getY()));
            newPoints.clear();

            for (final YPointCursor bc = graph.getPoints(e).points(); bc.ok(); bc.next()) {
              newPoints.add(mirrorX(bc.point(), bounding));
            }
            graph.setPoints(e, new YPointPath(newPoints));
          }
        }
        break;
      case ROTATE: {
          rotateGraph(graph, rotationAngle, bounding);
        }
        break;
      case SCALE: {
          final AffineTransform at = new AffineTransform();
          final double cx, cy;
          final Point2D.Double PT1 = new Point2D.Double();
          cx = bounding.getX() + bounding.getWidth() / 2;
          cy = bounding.getY() + bounding.getHeight() / 2;
          // Translating, scaling, then translating back scales about the box center. Example:
          // center (100,50) and factor 2 map (110,50) to (120,50).
          at.translate(cx, cy);
          at.scale(scaleFactorX, scaleFactorY);
          at.translate(-cx, -cy);

          for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node n = nc.node();
            PT1.setLocation(graph.getCenterX(n), graph.getCenterY(n));
            at.transform(PT1, PT1);
            // Without this flag only the positions spread; node sizes and the relative port
            // offsets stay as they were.
            if (scaleNodeSize) {
              graph.setSize(n, graph.getWidth(n) * scaleFactorX, graph.getHeight(n) * scaleFactorY);
            }
            graph.setCenter(n, PT1.getX(), PT1.getY());
          }

          final Vector newPoints = new Vector();
          for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            newPoints.clear();

            for (final YPointCursor bc = graph.getPoints(e).points(); bc.ok(); bc.next()) {
              final YPoint pt = bc.point();
              PT1.setLocation(pt.getX(), pt.getY());
              at.transform(PT1, PT1);
              newPoints.add(new YPoint(PT1.getX(), PT1.getY()));
            }
            graph.setPoints(e, new YPointPath(newPoints));
          }
        }
        break;
      // Unknown operation values leave the graph unchanged.
      default:
    }
  }

  /**
   * Rotates the graph contained in <code>graph</code> by the amount specified in
   * <code>angle</code> around the center of <code>bounding</code>.
   * @param graph the graph to be rotated.
   * @param angle the amount of rotation in degrees.
   * @param bounding the bounding box of the graph.
   */
  private static void rotateGraph(final LayoutGraph graph, final double angle, final Rectangle bounding) {
    final AffineTransform at = new AffineTransform();
    final double cx, cy;
    final Point2D.Double PT1 = new Point2D.Double();

    cx = bounding.getX() + bounding.getWidth() / 2;
    cy = bounding.getY() + bounding.getHeight() / 2;
    at.translate(cx, cy);
    // With the y axis pointing down, a positive angle turns the drawing clockwise on screen.
    at.rotate(Math.toRadians(angle));
    at.translate(-cx, -cy);

    // Only centers and bends move; node sizes and the relative port offsets are not rotated.
    for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      PT1.setLocation(graph.getCenterX(n), graph.getCenterY(n));
      at.transform(PT1, PT1);
      graph.setCenter(n, PT1.getX(), PT1.getY());
    }

    final Vector newPoints = new Vector();
    for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      newPoints.clear();

      for (final YPointCursor bc = graph.getPoints(e).points(); bc.ok(); bc.next()) {
        final YPoint pt = bc.point();
        PT1.setLocation(pt.getX(), pt.getY());
        at.transform(PT1, PT1);
        newPoints.add(new YPoint(PT1.getX(), PT1.getY()));
      }
      graph.setPoints(e, new YPointPath(newPoints));
    }
  }

  /**
   * Finds an angle for rotating the node and edge information of <code>graph</code>.
   * The criterion for the algorithm used to find an expedient angle consists in comparing
   * the ratio of the <code>targetWidth</code> and the <code>targetHeight</code> with
   * the ratio of the <code>width</code> and the <code>height</code> of the rotated graph.
   * @param graph the graph that provides the node and edge information to be rotated.
   * @param targetWidth that should be reached after rotating the graph.
   * @param targetHeight that should be reached after rotating the graph.
   * @return an angle in degrees, a multiple of 10 in the range [0,360), for which the ratio of the <code>targetWidth</code>
   * and the <code>targetHeight</code> fits best to the ratio of the <code>width</code>
   * and the <code>height</code> of the rotated graph.
   */
  public static double findBestFitRotationAngle(final LayoutGraph graph, final double targetWidth, final double targetHeight) {
    double angle = 0, minAngle = 0, minDiff = Double.MAX_VALUE;
    double diff;

    // trivial cases: 1 or no node -> no rotation
    if (graph.nodeCount() <= 1) {
      return 0;
    }

    final YList polygon = convexHull(graph);
    YDimension boundingDimension;
    // try rotations over the full circle in steps of 10 degrees
    for (; angle < 360; angle += 10) {
      // Rotating about the origin instead of the center changes only the position, so width and
      // height are unaffected.
      boundingDimension = boundingDimension(polygon, angle);
      // Cross-multiplying compares width/height with targetWidth/targetHeight without division, so
      // a zero height cannot divide by zero. Example: target 4x3 and a rotated size of 8x6 give
      // diff 0.
      diff = Math.abs(boundingDimension.getWidth() * targetHeight - targetWidth * boundingDimension.getHeight());
      // The strict comparison keeps the smallest of the 36 tested angles on ties.
      if (diff < minDiff) {
        minDiff = diff;
        minAngle = angle;
      }
    }
    return minAngle;
  }

  public static double applyBestFitRotationAngle(final LayoutGraph graph, final double targetWidth, final double targetHeight) {
    double phi = findBestFitRotationAngle(graph, targetWidth, targetHeight);
    // Rotates about the center of the box as it is before rotating.
    rotateGraph(graph, phi, graph.getBoundingBox());
    return phi;
  }

  /**
   * Scales the specified <code>LayoutGraph</code> to fill the <code>Rectangle bounds</code>.
   * The scaling factors are calculated in this method according to the size and proportion of <code>bounds</code>.
   * Size and proportion of the graph will be changed.
   * @param graph the graph to be scaled
   * @param bounds the bounding rectangle within which the nodes and edges of <code>graph</code> should fit.
   * @return an array with the two scaling factors to scale <code>graph</code> to <code>bounds</code>.
   * Element 0 equals sx and element 1 equals sy.
   */
  public static double[] scaleToRect(final LayoutGraph graph,
                                     final Rectangle bounds) {
    final double[] scales = new double[2];
    Node minX, maxX, minY, maxY;
    final Rectangle boundingBox;
    final Rectangle drawingBounds;

    // trivial case: no nodes -> no scaling
    if (graph.nodeCount() == 0) {
      // An empty graph returns {0, 0} and is not changed.
      return scales;
    }

    // determine the bounding box of the graph
    minX = minY = null;
    maxX = maxY = null;
    double minx= Double.MAX_VALUE,miny= Double.MAX_VALUE;
    double maxx= -Double.MAX_VALUE,maxy= -Double.MAX_VALUE;
    NodeLayout nl;
    NodeCursor nc;
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      nl = graph.getLayout(n);
      // Records the node at each extreme; on ties the first node found is kept.
      if (nl.getX() < minx) {
        minx = nl.getX();
        minX = n;
      }
      if (nl.getX() + nl.getWidth() > maxx) {
        maxx = nl.getX() + nl.getWidth();
        maxX = n;
      }
      if (nl.getY() < miny) {
        miny = nl.getY();
        minY = n;
      }
      if (nl.getY() + nl.getHeight() > maxy) {
        maxy = nl.getY() + nl.getHeight();
        maxY = n;
      }
    }
    // The box spans the centers of the extreme nodes, truncated to int.
    boundingBox =
      new Rectangle((int) graph.getCenterX(minX), (int) graph.getCenterY(minY),
                    (int) (graph.getCenterX(maxX) -
                           graph.getCenterX(minX)), (int) (graph.getCenterY(maxY) -
                                                           graph.getCenterY(minY)));
    // determine the bounding rectangle of the graph according to the actual node
    // sizes
    final double left, right, top, bottom;
    left = graph.getWidth(minX) / 2;
    right = graph.getWidth(maxX) / 2;
    top = graph.getHeight(minY) / 2;
    bottom = graph.getHeight(maxY) / 2;
    drawingBounds = new Rectangle((int) (bounds.getX() + left),
                                  (int) (bounds.getY() + right),
                                  (int) (bounds.getWidth() - left - right),
                                  (int) (bounds.getHeight() - top - bottom));
    // possibly all node centers lie (almost) on one line or point
    // -> no scaling
    if (boundingBox.getWidth() <= 1 || boundingBox.getHeight() <= 1) {
      // When the centers spread by at most 1 in either direction, nothing moves and {1, 1} is
      // returned.
      scales[0] = 1;
      scales[1] = 1;
      return scales;
    }
    // calculate the scaling factors
    final double sx, sy;
    // Example: a 500-wide bounds with extreme half widths 20 and 30 leaves 450; a center span of
    // 150 gives sx 3.
    sx = drawingBounds.getWidth() / boundingBox.getWidth();
    sy = drawingBounds.getHeight() / boundingBox.getHeight();
    scales[0] = sx;
    scales[1] = sy;

    // scale the nodes
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      // Scales about the origin; the translate below moves the result back into bounds.
      graph.setCenter(n, graph.getCenterX(n) * sx, graph.getCenterY(n) * sy);
    }

    final Vector newPoints = new Vector();
    // scale the edges
    final EdgeCursor ec;
    for (ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      newPoints.clear();

      for (final YPointCursor bc = graph.getPoints(e).points(); bc.ok();
           bc.next()) {
        final YPoint pt = bc.point();
        newPoints.add(new YPoint(pt.getX() * sx, pt.getY() * sy));
      }
      graph.setPoints(e, new YPointPath(newPoints));
    }
    // now the scaled graph has the desired size, translate the graph
    // to the origin of the specified bounds
    final Rectangle targetBounding = graph.getBoundingBox();
    // Moves the upper-left corner of the scaled graph's box to the upper-left corner of bounds.
    translate(graph, bounds.getX() - targetBounding.getX(),
              bounds.getY() - targetBounding.getY());
    return scales;
  }

  public static void translate(LayoutGraph graph, double tx, double ty) {
    NodeCursor nc = null;
    EdgeCursor ec = null;
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Only centers and bends are shifted; relative ports follow their nodes.
      graph.setCenter(n, graph.getCenterX(n) + tx, graph.getCenterY(n) + ty);
    }
    Vector newPoints = new Vector();
    for (ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      newPoints.clear();
      for (final YPointCursor bc =graph.getPoints(e).points(); bc.ok();bc.next()) {
        YPoint pt = bc.point();
        newPoints.add(new YPoint(pt.getX() + tx, pt.getY() + ty));
      }
      graph.setPoints(e, new YPointPath(newPoints));
    }
  }

  //=========================== utility methods ========================================

  private static YPoint mirrorY(final YPoint pt, final Rectangle box) {
    return new YPoint(pt.getX(), 2 * box.getY() + box.getHeight() - pt.getY());
  }

  private static YPoint mirrorX(final YPoint pt, final Rectangle box) {
    // Reflects about the box's vertical center line: x' = 2*left + width - x.
    return new YPoint(2 * box.getX() + box.getWidth() - pt.getX(), pt.getY());
  }

  /**
   * Calculates the convex hull of the node centers and edge bend points of <code>graph</code>.
   * @param graph the layout info of the graph.
   * @return an <code>YList</code> containing all vertices of the convex hull.
   */
  private static YList convexHull(final LayoutGraph graph) {
    final YList points = new YList();
    NodeLayout nl;
    EdgeLayout el;
    final NodeCursor nc;

    // put each node center into the list
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
      nl = graph.getLayout(nc.node());
      // The layout x and y are the upper-left corner, so half the size is added to get the center;
      // node extents are not part of the hull.
      points.add(new YPoint(nl.getX() + nl.getWidth() / 2,
                            nl.getY() + nl.getHeight() / 2));
    }
    final EdgeCursor ec;

    // put each edge bend point into the list
    for (ec = graph.edges(); ec.ok(); ec.next()) {
      el = graph.getLayout(ec.edge());
      for (int i = 0; i < el.pointCount(); i++) {
        points.add(el.getPoint(i));
      }
    }
    // Only hull vertices are kept, since the extremes of a rotated point set lie on its hull.
    return Geom.calcConvexHull(points);
  }

  /**
   * Returns the width and the height of the axis-parallel bounding box of the
   * points in <code>bounding</code> after rotating them by <code>angle</code> degrees
   * around the origin.
   * @param bounding defines the convex hull of the drawing.
   * @param angle the inclination of the drawing in degrees.
   * @return the width and the height of the bounding box of the rotated points.
   */
  private static YDimension boundingDimension(final YList bounding, final double angle) {
    final double rad = Math.toRadians(angle);
    final double cRad;
    double x, y, rX, rY;
    double xMin, xMax, yMin, yMax;

    // determine bounding values of the convex hull after rotating
    xMin = yMin = Double.MAX_VALUE;
    xMax = yMax = -Double.MAX_VALUE;
    cRad = Math.cos(rad);
    final double sRad = Math.sin(rad);
    for (YCursor iter = bounding.cursor(); iter.ok(); iter.next()) {
      final YPoint pt = (YPoint) iter.current();
      x = pt.getX();
      y = pt.getY();
      // Standard rotation about the origin by angle.
      rX = x * cRad - y * sRad;
      rY = x * sRad + y * cRad;
      if (rX < xMin) {
        xMin = rX;
      }
      if (rY < yMin) {
        yMin = rY;
      }
      if (rX > xMax) {
        xMax = rX;
      }
      if (rY > yMax) {
        yMax = rY;
      }
    }
    return new YDimension(xMax - xMin, yMax - yMin);
  }
}
