/*
 * Holds one head shape drawn with its tip at the origin, pointing along positive x; paint moves it
 * to the tip point and rotates it onto the edge direction, and NONE carries no shape, so painting
 * it does nothing.
 */
package y.view;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * The arrow head drawn at an end of an edge.
 */
public class Arrow {
  /** No arrow head. */
  public static final Arrow NONE = new Arrow(null);

  /** A filled triangular arrow head. */
  public static final Arrow STANDARD = new Arrow(createStandardShape());

  /** The head pointing along the positive x axis with its tip at the origin. */
  private final Shape shape;

  private Arrow(Shape shape) {
    this.shape = shape;
  }

  private static Shape createStandardShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, 0);
    // The barbs sit 12 units behind the tip and 5 to each side, with the notch 9 behind, giving a
    // head 12 long and 10 wide.
    p.lineTo(-12, -5);
    p.lineTo(-9, 0);
    p.lineTo(-12, 5);
    p.closePath();
    return p;
  }

  /**
   * Paints the arrow head with its tip at (x,y) pointing along the direction (dirX,dirY).
   */
  public void paint(Graphics2D gfx, double x, double y, double dirX, double dirY) {
    if (shape == null || (dirX == 0 && dirY == 0)) {
      return;
    }
    AffineTransform at = AffineTransform.getTranslateInstance(x, y);
    at.rotate(dirX, dirY);
    gfx.fill(at.createTransformedShape(shape));
  }
}
