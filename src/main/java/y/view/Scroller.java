package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Auxiliary class used by various ViewModes to automatically scroll the Graph2DView
 */
public class Scroller implements Runnable {
  private double speed, unitX, dirX, unitY, dirY;
  private boolean running;
  private Graph2DView view;
  private double offsetX;
  private double offsetY;

  /**
   * Creates a new Scroller instance for the given view.
   * @param x the starting point x-coordinate. 
   * @param y the starting point y-coordinate.
   */
  public Scroller(Graph2DView view, double x, double y) {
    this.view = view;
    setDirection(0, 0);
    running = true;
    // The start point is stored relative to the view center, so the arrow keeps its screen
    // position while the view moves.
    this.offsetY = y - view.getCenter().getY();
    this.offsetX = x - view.getCenter().getX();
    this.dirX = 0;
    this.dirY = 0;
    this.unitX = 0;
    this.unitY = 0;
  }

  /**
   * Stops this Scroller
   **/
  public synchronized void stopScroller() {
    running = false;
  }

  /**
   * Sets direction and distance of this Scroller.
   */
  public synchronized void setDirection(double x, double y) {
    // Speed is the square root of the distance: (30, 40) gives the unit vector (0.6, 0.8) and
    // about 7.07 per step. A zero vector means no movement.
    double d = Math.sqrt(x * x + y * y);
    this.dirX = x;
    this.dirY = y;
    if(d == 0) {
      unitX = 0;
      unitY = 0;
    } else {
      unitX = x / d;
      unitY = y / d;
    }
    speed = Math.sqrt(d);
  }

  /**
   * A loop which will move the view according
   * to the currently active speed and direction
   * until this Scroller is stopped.
   */
  public void run() {
    // The loop does not pause. Each iteration moves and repaints once, until stopScroller() is
    // called.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    Drawable scr = new ScrollArrow();
    view.addDrawable(scr);
    while(true) {
      if(isStopped()) break;
      advance();
      view.updateView();
    }
    view.removeDrawable(scr);
    view.updateView();
  }

  /**
   * Returns <code>true</code> if this Scroller has been stopped.
   */
  private synchronized boolean isStopped() {
    return !running;
  }

  /**
   * Moves the view in the current direction by the current speed.
   */
  private synchronized void advance() {
    // Shares the lock with setDirection, so one step never mixes old and new direction values.
    Point2D p = view.getCenter();
    view.setCenter(p.getX() + unitX * speed, p.getY() + unitY * speed);
  }


  /**
   * A Drawable that will paint a scrolling arrow according
   * to the outer class's position.
   */
  class ScrollArrow implements Drawable {
    private double startX, startY;
    private Line2D l;
    private Arrow a;

    public ScrollArrow() {
      l = new Line2D.Double();
      a = Arrow.STANDARD;
    }

    public void paint(Graphics2D g) {
      startX = view.getCenter().getX() + offsetX;
      startY = view.getCenter().getY() + offsetY;
      l.setLine(startX, startY, startX + dirX, startY + dirY);
      g.draw(l);
      // The arrow head sits at the end of the direction vector and points along the unit
      // direction.
      a.paint(g, startX + dirX, startY + dirY, unitX, unitY);
    }

    public Rectangle getBounds() {
      return l.getBounds();
    }
  } // ScrollArrow
}
