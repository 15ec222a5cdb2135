/*
 * Draws a node as a shape picked by a byte code, built from the node's box each time it is needed.
 * The same outline serves for painting and for contains, so the border bisection in
 * NodeRealizer.findIntersection ends edges on the visible shape rather than on the box.
 */
package y.view;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A node realizer that draws one of a set of geometric shapes filling the node's box.
 */
public class ShapeNodeRealizer extends NodeRealizer {
  public static final byte RECT = 0;
  public static final byte ROUND_RECT = 1;
  public static final byte ELLIPSE = 2;
  public static final byte PARALLELOGRAM = 3;
  public static final byte HEXAGON = 4;
  public static final byte TRIANGLE = 5;
  public static final byte RECT_3D = 6;
  public static final byte OCTAGON = 7;
  public static final byte DIAMOND = 8;
  public static final byte TRAPEZOID = 9;
  public static final byte TRAPEZOID_2 = 10;

  /**
   * Any code outside the listed shapes is drawn as a plain rectangle by the default case of
   * getShape.
   */
  byte shapeType = RECT;

  public ShapeNodeRealizer() {
  }

  public ShapeNodeRealizer(byte shapeType) {
    this.shapeType = shapeType;
  }

  public ShapeNodeRealizer(NodeRealizer r) {
    super(r);
    if (r instanceof ShapeNodeRealizer) {
      shapeType = ((ShapeNodeRealizer) r).shapeType;
    }
  }

  public NodeRealizer createCopy() {
    return new ShapeNodeRealizer(this);
  }

  public byte getShapeType() {
    return shapeType;
  }

  public void setShapeType(byte type) {
    shapeType = type;
    // The outline changes where edges meet the node, so the edges are marked as outdated just as
    // for a change of the box.
    boundsChanged();
  }

  /**
   * Returns the outline of the node for its current box.
   */
  public Shape getShape() {
    // A new Shape is built on each call, so it always matches the current box.
    double w = width, h = height;
    switch (shapeType) {
      case ROUND_RECT:
        // The corner arcs are a third of the shorter side: a 30x60 node gets arcs of 10.
        return new RoundRectangle2D.Double(x, y, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3);
      case ELLIPSE:
        return new Ellipse2D.Double(x, y, w, h);
      case PARALLELOGRAM:
        // The points are given as x and y fractions of the box: for a box at (0,0) of size 40x20,
        // the parallelogram runs through (10,0), (40,0), (30,20) and (0,20).
        return polygon(new double[]{0.25, 0, 1, 0, 0.75, 1, 0, 1});
      case HEXAGON:
        return polygon(new double[]{0.25, 0, 0.75, 0, 1, 0.5, 0.75, 1, 0.25, 1, 0, 0.5});
      case TRIANGLE:
        return polygon(new double[]{0.5, 0, 1, 1, 0, 1});
      case OCTAGON:
        return polygon(new double[]{0.3, 0, 0.7, 0, 1, 0.3, 1, 0.7, 0.7, 1, 0.3, 1, 0, 0.7, 0, 0.3});
      case DIAMOND:
        return polygon(new double[]{0.5, 0, 1, 0.5, 0.5, 1, 0, 0.5});
      case TRAPEZOID:
        return polygon(new double[]{0, 0, 1, 0, 0.75, 1, 0.25, 1});
      case TRAPEZOID_2:
        return polygon(new double[]{0.25, 0, 0.75, 0, 1, 1, 0, 1});
      default:
        // RECT, RECT_3D and unknown codes all get the plain box here.
        return new Rectangle2D.Double(x, y, w, h);
    }
  }

  /**
   * A closed polygon through points given as fractions of the box.
   */
  private Shape polygon(double[] f) {
    GeneralPath p = new GeneralPath();
    // GeneralPath takes float coordinates, so the corners lose precision for very large
    // coordinates.
    p.moveTo((float) (x + f[0] * width), (float) (y + f[1] * height));
    for (int i = 2; i < f.length; i += 2) {
      p.lineTo((float) (x + f[i] * width), (float) (y + f[i + 1] * height));
    }
    p.closePath();
    return p;
  }

  public boolean contains(double px, double py) {
    // Narrows the hit test from the box to the outline. RECT_3D uses the plain box.
    return getShape().contains(px, py);
  }

  protected void paintNode(Graphics2D gfx) {
    Shape s = getShape();
    if (fillColor != null) {
      gfx.setColor(fillColor);
      if (shapeType == RECT_3D) {
        // RECT_3D is filled as a raised 3D rectangle at whole pixels, and no outline is drawn for
        // it.
        gfx.fill3DRect((int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height), true);
      } else {
        gfx.fill(s);
      }
    }
    if (lineColor != null && shapeType != RECT_3D) {
      gfx.setColor(lineColor);
      // The line type serves as the stroke of the outline.
      gfx.setStroke(lineType);
      gfx.draw(s);
    }
  }
}
