/*
 * Forwards sizing and painting of the canvas to its Graph2DView. The preferred size is the view's
 * world rectangle times the zoom, and painting goes to the view's paintWorld on a copy of the
 * graphics. On a resize the canvas runs a fit the view left pending, or else puts the previously
 * centred world point back in the centre. The view fires its viewport property changes through
 * fireChange, so listeners for them register on the canvas.
 */
package y.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The drawing surface of a {@link Graph2DView}, placed next to its scroll bars. It paints the
 * view's background, graph and drawables, receives the mouse events for the view modes, and fires
 * the property changes "Zoom" and "ViewPoint" when the view's viewport changes.
 */
public class Graph2DCanvas extends JComponent {
  private final Graph2DView view;

  Graph2DCanvas(Graph2DView view) {
    this.view = view;
    setOpaque(true);
  }

  /**
   * The size that shows the view's world rectangle at the current zoom, at least 100x100.
   */
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) {
      return super.getPreferredSize();
    }
    Rectangle wr = view.getWorldRect();
    double z = view.getZoom();
    // Example: a world rectangle 300 wide at zoom 0.25 gives ceil(75) = 75, which is raised to
    // 100.
    return new Dimension((int) Math.max(100, Math.ceil(wr.width * z)), (int) Math.max(100, Math.ceil(wr.height * z)));
  }

  public Dimension getMinimumSize() {
    return new Dimension(20, 20);
  }

  /**
   * Fits the view's content into the canvas.
   */
  public void fitContent() {
    view.fitContent();
  }

  /**
   * A resize keeps the world point at the view's centre; a fit that waited for a size is done now.
   */
  public void reshape(int x, int y, int w, int h) {
    // The centre is read before the new size applies, because getCenter depends on the canvas
    // size; a canvas without a size has no centre to keep, so the result is null.
    java.awt.geom.Point2D c = getWidth() > 0 && getHeight() > 0 ? view.getCenter() : null;
    super.reshape(x, y, w, h);
    if (w > 0 && h > 0) {
      if (view.fitPending) {
        view.fitContent();
      } else if (c != null) {
        view.setCenter(c.getX(), c.getY());
      }
    }
  }

  void fireChange(String name, Object oldValue, Object newValue) {
    firePropertyChange(name, oldValue, newValue);
  }

  protected void paintComponent(Graphics g) {
    Graphics2D gfx = (Graphics2D) g.create();
    try {
      view.paintWorld(gfx);
    } finally {
      gfx.dispose();
    }
  }
}
