package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something that paints itself in world coordinates on top of a graph, e.g. in a
 * {@link Graph2DView} or for all views of a {@link Graph2D}.
 */
public interface Drawable {
  /**
   * Paints this object into a graphics context whose transform maps world coordinates.
   */
  void paint(Graphics2D gfx);

  /**
   * Returns the bounds of this object in world coordinates.
   */
  Rectangle getBounds();
}
