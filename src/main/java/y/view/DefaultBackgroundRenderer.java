/*
 * Fills a world rectangle with the background colour and, when the view's grid is on and dense
 * enough on screen, dots the grid points over it.
 */
package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Paints the background of a {@link Graph2DView}: a plain colour, with the grid points when the
 * view's grid mode is on.
 */
public class DefaultBackgroundRenderer {
  protected Graph2DView view;
  private Color color = Color.white;

  public DefaultBackgroundRenderer(Graph2DView view) {
    this.view = view;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color c) {
    color = c;
  }

  /**
   * Paints the area given in world coordinates; the graphics context maps world coordinates.
   */
  public void paint(Graphics2D gfx, int x, int y, int w, int h) {
    gfx.setColor(color);
    gfx.fill(new Rectangle2D.Double(x, y, w, h));
    double res = view.getGridResolution();
    // grid points closer than 4 pixels are not drawn
    if (view.getGridMode() && res * view.getZoom() >= 4) {
      gfx.setColor(Color.gray);
      // d is one screen pixel in world units, so each dot stays one pixel wide at any zoom.
      double d = 1 / view.getZoom();
      // Starts at the first multiple of res not below x, e.g. x -25 with res 10 gives -20.
      for (double gx = Math.ceil(x / res) * res; gx <= x + w; gx += res) {
        for (double gy = Math.ceil(y / res) * res; gy <= y + h; gy += res) {
          gfx.fill(new Rectangle2D.Double(gx, gy, d, d));
        }
      }
    }
  }
}
