/*
 * Turns the AWT mouse events of a Graph2DView into hooks with world coordinates, split by button.
 * It also runs the hand-over between modes: setChild puts a child mode in this mode's place on the
 * view, and reactivateParent later puts the parent back. A mode marked as pushed picks as its
 * parent the mode that the view removed last, which it reads when the view is assigned through
 * setActiveView. The view must be set before any event arrives, because the coordinate conversions
 * and getGraph2D read it.
 */
package y.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Handles the mouse for a {@link Graph2DView}: the view passes the mouse events of its canvas to
 * the modes added to it. The default implementations turn them into calls with world
 * coordinates, split by button ({@link #mousePressedLeft(double, double)} etc.), which do nothing
 * here. A mode can hand control to a child mode and get it back; a mode that was pushed in place of another one ({@link #setPushed(boolean)}) hands control back
 * to that one in {@link #reactivateParent()}.
 */
public class ViewMode implements MouseListener, MouseMotionListener {
  /** The view this mode works on. */
  protected Graph2DView view;
  /** The container this mode was created for, or null. */
  protected ViewContainer viewContainer;
  /** The mode to hand control back to, or null. */
  protected ViewMode parent;

  /**
   * Set by activate; the hand-over methods clear it when the mode leaves the view.
   */
  private boolean active;
  /**
   * Cleared again by reactivateParent, so a later assignment of a view takes no new parent.
   */
  private boolean pushed;

  public ViewMode() {
  }

  /**
   * Creates a mode for the current view of the container.
   */
  public ViewMode(ViewContainer vc) {
    viewContainer = vc;
    View v = vc.getCurrentView();
    if (v instanceof Graph2DView) {
      // When the current view is not a Graph2DView, view stays null until setActiveView is called.
      view = (Graph2DView) v;
    }
  }

  /**
   * Marks this mode as pushed in place of the mode its view holds: on activation it takes the mode
   * last removed from the view as its parent.
   */
  public void setPushed(boolean pushed) {
    this.pushed = pushed;
  }

  /**
   * Sets the view this mode works on.
   */
  public void setActiveView(Graph2DView v) {
    view = v;
    // The parent is taken once, only while none is set, and never as the mode itself.
    if (pushed && parent == null && v != null && v.lastRemovedMode != this) {
      parent = v.lastRemovedMode;
    }
  }

  public Graph2DView getActiveView() {
    return view;
  }

  /**
   * Activates or deactivates this mode; activation calls {@link #init()}.
   */
  public void activate(boolean b) {
    active = b;
    if (b) {
      // Each activation resets the mode's state through init.
      init();
    }
  }

  public boolean isActive() {
    return active;
  }

  /**
   * Resets the state of the mode; called on activation.
   */
  public void init() {
  }

  public ViewMode getParent() {
    return parent;
  }

  /**
   * Hands control to a child mode, which gives it back with {@link #reactivateParent()}: this mode
   * leaves the view, the child takes its place and gets the press event, if one is given.
   */
  public void setChild(ViewMode child, MouseEvent pressEvent) {
    Graph2DView v = view;
    // The parent link is set before the hand-over, so the child can give control back.
    child.parent = this;
    v.removeViewMode(this);
    activate(false);
    v.addViewMode(child);
    if (pressEvent != null) {
      // The press goes to the child after it is on the view, so the child starts with it as if it
      // had received the press itself.
      child.mousePressed(pressEvent);
    }
  }

  /**
   * Hands control back to the parent mode: this mode leaves the view and the parent takes its
   * place. Without a parent nothing happens.
   */
  public void reactivateParent() {
    // Without a parent, or without a view, the mode stays on the view.
    if (parent != null && view != null) {
      Graph2DView v = view;
      ViewMode p = parent;
      // The locals keep the view and the parent while the fields are cleared, and a second call
      // finds no parent and does nothing.
      parent = null;
      pushed = false;
      v.removeViewMode(this);
      activate(false);
      v.addViewMode(p);
    }
  }

  public Graph2D getGraph2D() {
    return view.getGraph2D();
  }

  /**
   * Returns what lies at the world point.
   */
  public HitInfo getHitInfo(double x, double y) {
    return new HitInfo(view, x, y);
  }

  /**
   * Converts a view x-coordinate to world coordinates.
   */
  public double translateX(int x) {
    return view.toWorldCoordX(x);
  }

  public double translateY(int y) {
    return view.toWorldCoordY(y);
  }

  // ---------------------------------------------------------------- AWT events

  public void mousePressed(MouseEvent e) {
    // The point is converted before the dispatch. The right button is tested first, and presses of
    // any other button are ignored.
    double x = translateX(e.getX()), y = translateY(e.getY());
    if (SwingUtilities.isRightMouseButton(e)) {
      mousePressedRight(x, y);
    } else if (SwingUtilities.isLeftMouseButton(e)) {
      mousePressedLeft(x, y);
    }
  }

  public void mouseReleased(MouseEvent e) {
    double x = translateX(e.getX()), y = translateY(e.getY());
    if (SwingUtilities.isRightMouseButton(e)) {
      mouseReleasedRight(x, y);
    } else if (SwingUtilities.isLeftMouseButton(e)) {
      mouseReleasedLeft(x, y);
    }
  }

  public void mouseDragged(MouseEvent e) {
    double x = translateX(e.getX()), y = translateY(e.getY());
    if (SwingUtilities.isRightMouseButton(e)) {
      mouseDraggedRight(x, y);
    } else if (SwingUtilities.isLeftMouseButton(e)) {
      mouseDraggedLeft(x, y);
    }
  }

  public void mouseClicked(MouseEvent e) {
    // Clicks and moves are not split by button.
    mouseClicked(translateX(e.getX()), translateY(e.getY()));
  }

  public void mouseMoved(MouseEvent e) {
    mouseMoved(translateX(e.getX()), translateY(e.getY()));
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  // ---------------------------------------------------------------- hooks in world coordinates

  public void mousePressedLeft(double x, double y) {
  }

  public void mousePressedRight(double x, double y) {
  }

  public void mouseReleasedLeft(double x, double y) {
  }

  public void mouseReleasedRight(double x, double y) {
  }

  public void mouseDraggedLeft(double x, double y) {
  }

  public void mouseDraggedRight(double x, double y) {
  }

  public void mouseClicked(double x, double y) {
  }

  public void mouseMoved(double x, double y) {
  }
}
