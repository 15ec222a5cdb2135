/*
 * Combines a Graph2DCanvas with two scroll bars and holds the zoom and view point that every
 * coordinate conversion, scroll bar setting and paint uses. Changes go through setZoom and
 * setViewPoint2D. These fire a canvas property change and then call viewportChanged, which resets
 * the scroll bars and repaints. Moving a scroll bar feeds back into setViewPoint2D unless the
 * adjusting flag shows that the view moved the bar itself. updateWorldRect recomputes the world
 * rectangle, which bounds the scroll range and the canvas's preferred size. fitContent needs a
 * canvas size, so it is deferred through fitPending until the canvas is reshaped.
 */
package y.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import y.anim.AnimationListener;
import y.anim.AnimationObject;
import y.anim.AnimationPlayer;
import y.base.EdgeCursor;
import y.base.NodeCursor;

/**
 * A Swing component that shows a {@link Graph2D}, scrollable and zoomable. World coordinates
 * (those of the graph) map to view coordinates (pixels of the canvas) by
 * <code>view = (world - viewPoint) * zoom</code>, where the view point is the world point at the
 * upper left corner of the canvas. The view passes the mouse events of its canvas to its
 * {@link ViewMode}s, paints background, graph and drawables, and is a {@link ViewContainer} whose
 * current view is itself.
 */
public class Graph2DView extends JComponent implements View, ViewContainer, AnimationListener {
  private Graph2D graph;
  private final Graph2DCanvas canvas;
  private final JScrollBar vsb, hsb;
  private double zoom = 1;
  private double viewX, viewY;
  /**
   * The initial empty rectangle never equals a computed one, which is grown by 20 on each side, so
   * the first updateWorldRect always counts as a change.
   */
  private Rectangle worldRect = new Rectangle(0, 0, 0, 0);
  private int vsbPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
  private int hsbPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
  private boolean fitContentOnResize;
  /**
   * Set while adjustScrollBars moves the bars, so the adjustment listener ignores the events those
   * moves cause instead of setting the view point again.
   */
  private boolean adjusting;
  private final DrawableList drawables = new DrawableList();
  private final List viewModes = new ArrayList();
  private final List viewChangeListeners = new ArrayList();
  private DefaultBackgroundRenderer backgroundRenderer = new DefaultBackgroundRenderer(this);
  private boolean gridMode;
  private double gridResolution = 10;
  /**
   * Zoom below which paintWorld uses paintSloppy and leaves antialiasing off.
   */
  private double paintDetailThreshold = 0.3;
  private boolean secureDrawingMode = true;
  /**
   * Starts at 0, the only mode in which paintWorld turns antialiasing on.
   */
  private int drawingMode;
  /** A fit of the content that waits until the canvas has a size. */
  boolean fitPending;
  /** The mode removed last; a pushed mode takes it as its parent (see {@link ViewMode#setPushed}). */
  ViewMode lastRemovedMode;

  public Graph2DView() {
    this(new Graph2D());
  }

  public Graph2DView(Graph2D graph) {
    this(graph, null);
  }

  /**
   * Creates a view of the graph with an initial view mode (may be null).
   */
  public Graph2DView(Graph2D graph, ViewMode mode) {
    setLayout(new Graph2DViewLayout());
    canvas = new Graph2DCanvas(this);
    vsb = new JScrollBar(JScrollBar.VERTICAL);
    hsb = new JScrollBar(JScrollBar.HORIZONTAL);
    add(canvas, "CANVAS");
    add(vsb, ScrollPaneConstants.VERTICAL_SCROLLBAR);
    add(hsb, ScrollPaneConstants.HORIZONTAL_SCROLLBAR);
    // A scroll bar moved by hand sets one axis of the view point to the bar's value. That value is
    // in world units because adjustScrollBars sets the bars in world coordinates.
    AdjustmentListener al = new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        if (!adjusting) {
          if (e.getAdjustable() == hsb) {
            setViewPoint2D(hsb.getValue(), viewY);
          } else {
            setViewPoint2D(viewX, vsb.getValue());
          }
        }
      }
    };
    vsb.addAdjustmentListener(al);
    hsb.addAdjustmentListener(al);
    // Runs after the bars exist, because setGraph2D leads to adjustScrollBars.
    setGraph2D(graph);
    if (mode != null) {
      addViewMode(mode);
    }
  }

  // ---------------------------------------------------------------- graph

  public Graph2D getGraph2D() {
    return graph;
  }

  /**
   * Shows another graph; fires the property change "Graph2D".
   */
  public void setGraph2D(Graph2D g) {
    Graph2D old = graph;
    if (old != null) {
      old.removeView(this);
    }
    graph = g;
    // The constructor's call finds no previous graph. g must not be null, since registerView is
    // called on it.
    g.registerView(this);
    updateWorldRect();
    updateView();
    firePropertyChange("Graph2D", old, g);
  }

  /**
   * Repaints the view.
   */
  public void updateView() {
    repaint();
  }

  public Frame getFrame() {
    Window w = SwingUtilities.getWindowAncestor(this);
    return w instanceof Frame ? (Frame) w : null;
  }

  public Component getComponent() {
    return this;
  }

  /**
   * Returns the drawing surface, which fires the property changes of the viewport.
   */
  public Component getCanvasComponent() {
    return canvas;
  }

  // ---------------------------------------------------------------- ViewContainer

  /**
   * A view is its own current view.
   */
  public View getCurrentView() {
    return this;
  }

  public void addViewChangeListener(ViewChangeListener l) {
    viewChangeListeners.add(l);
  }

  public void removeViewChangeListener(ViewChangeListener l) {
    viewChangeListeners.remove(l);
  }

  // ---------------------------------------------------------------- coordinates

  private int canvasWidth() {
    // Before the canvas is laid out its width is 0, so the whole view's width is used instead;
    // this lets setZoom and fitContent work on a view that has a size but no laid-out canvas.
    return canvas.getWidth() > 0 ? canvas.getWidth() : getWidth();
  }

  private int canvasHeight() {
    return canvas.getHeight() > 0 ? canvas.getHeight() : getHeight();
  }

  public int toViewCoordX(double x) {
    // Example: world x 150 with viewX 100 and zoom 2 gives (150 - 100) * 2 = 100.
    return (int) Math.round((x - viewX) * zoom);
  }

  public int toViewCoordY(double y) {
    return (int) Math.round((y - viewY) * zoom);
  }

  public double toWorldCoordX(int x) {
    // Inverse of toViewCoordX without rounding: pixel 100 at zoom 2 with viewX 100 gives world x
    // 150.0.
    return x / zoom + viewX;
  }

  public double toWorldCoordY(int y) {
    return y / zoom + viewY;
  }

  public double getZoom() {
    return zoom;
  }

  /**
   * Sets the zoom factor; the world point at the centre stays there. The scroll bars are laid out
   * again for the new zoom.
   */
  public void setZoom(double z) {
    // Non-positive zooms are ignored, and so is an unchanged zoom, so no event fires for either.
    if (z <= 0 || z == zoom) {
      return;
    }
    // The centre is read at the old zoom, and the view point is then solved so that the same world
    // point stays in the centre. Example: with a 400-pixel-wide canvas, centre x 500 and new zoom
    // 2, viewX becomes 500 - 400/2/2 = 400.
    Point2D c = getCenter();
    Double old = new Double(zoom);
    zoom = z;
    // The fields are set directly rather than through setViewPoint2D, so only "Zoom" fires, not
    // "ViewPoint".
    viewX = c.getX() - canvasWidth() / 2.0 / zoom;
    viewY = c.getY() - canvasHeight() / 2.0 / zoom;
    canvas.fireChange("Zoom", old, new Double(z));
    viewportChanged();
    // Revalidates because the canvas's preferred size depends on the zoom.
    revalidate();
  }

  /**
   * Returns the world point at the centre of the canvas, as a new object.
   */
  public Point2D getCenter() {
    return new Point2D.Double(viewX + canvasWidth() / 2.0 / zoom, viewY + canvasHeight() / 2.0 / zoom);
  }

  public void setCenter(double x, double y) {
    setViewPoint2D(x - canvasWidth() / 2.0 / zoom, y - canvasHeight() / 2.0 / zoom);
  }

  /**
   * Returns the world point at the upper left corner of the canvas.
   */
  public Point2D getViewPoint2D() {
    return new Point2D.Double(viewX, viewY);
  }

  public void setViewPoint2D(double x, double y) {
    // Exact equality returns early, so setting the same point fires nothing and leaves the scroll
    // bars alone.
    if (x == viewX && y == viewY) {
      return;
    }
    // The old point is taken as a separate object before the fields change, so the event's old and
    // new values differ.
    Point2D old = getViewPoint2D();
    viewX = x;
    viewY = y;
    canvas.fireChange("ViewPoint", old, getViewPoint2D());
    viewportChanged();
  }

  private void viewportChanged() {
    adjustScrollBars();
    canvas.repaint();
  }

  /**
   * Returns the part of the world that the canvas shows, in world coordinates.
   */
  public Rectangle getVisibleRect() {
    // Example: view point (100, 50) with a 400x300 canvas at zoom 2 gives (100, 50, 200, 150);
    // getBounds rounds fractional edges outward.
    Rectangle2D r = new Rectangle2D.Double(viewX, viewY, canvasWidth() / zoom, canvasHeight() / zoom);
    return r.getBounds();
  }

  /**
   * Returns the world area the scroll bars range over: the content and the drawables.
   */
  public Rectangle getWorldRect() {
    // Returns a copy, so a caller that changes it leaves the view's world rectangle as it is.
    return new Rectangle(worldRect);
  }

  /**
   * Recomputes the world rectangle from the graph's content and the drawables, with a margin; lays
   * out the scroll bars again only if it changed.
   */
  public void updateWorldRect() {
    Rectangle r = graph.getContentBounds();
    // An empty content rectangle is replaced rather than joined, because joining would still
    // stretch the result out to the empty rectangle's position.
    if (!drawables.isEmpty()) {
      Rectangle d = drawables.getBounds();
      r = r.isEmpty() ? d : r.union(d);
    }
    // The margin of 20 world units on each side means that even empty content gives an area 40
    // wide and 40 high.
    r.grow(20, 20);
    boolean changed = !r.equals(worldRect);
    worldRect = r;
    adjustScrollBars();
    if (changed) {
      revalidate();
    }
  }

  /**
   * Zooms and centres so that the rectangle (world coordinates) fits into the canvas. The zoom fits
   * the room left beside the scroll bars that the policies allow, since the fit may bring them on
   * and a shrinking canvas keeps only its centre; so the rectangle shows whole either way.
   */
  public void fitRectangle(Rectangle r) {
    // Only a rectangle with no extent in either direction is just centred with the zoom unchanged;
    // a line-shaped one is still fitted.
    if (r.width <= 0 && r.height <= 0) {
      setCenter(r.getCenterX(), r.getCenterY());
      return;
    }
    Insets in = getInsets();
    // Uses the whole view's size minus its insets, not the canvas size, so the room available does
    // not depend on whether the bars are showing at the moment.
    int w = getWidth() - in.left - in.right, h = getHeight() - in.top - in.bottom;
    w -= vsbPolicy == ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER ? 0 : vsb.getPreferredSize().width;
    h -= hsbPolicy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ? 0 : hsb.getPreferredSize().height;
    // Each side counts as at least 1 so a line-shaped rectangle does not divide by zero. Example:
    // 600x400 of room and a 1200x400 rectangle give min(0.5, 1.0) = 0.5.
    double z = Math.min(w / Math.max(1.0, r.width), h / Math.max(1.0, r.height));
    // A view too small to leave room beside the bars yields z <= 0; then only the centre moves.
    if (z > 0) {
      setZoom(z);
    }
    // Centring after the zoom is needed because setCenter computes the view point with the current
    // zoom.
    setCenter(r.getCenterX(), r.getCenterY());
  }

  /**
   * Zooms and centres so that the whole graph shows. Before the canvas has a size, the fit is done
   * as soon as it gets one.
   */
  public void fitContent() {
    updateWorldRect();
    // Without a canvas size no zoom can be computed, so the fit waits for Graph2DCanvas.reshape to
    // run it.
    if (canvasWidth() <= 0 || canvasHeight() <= 0) {
      fitPending = true;
      return;
    }
    fitPending = false;
    // With no nodes nothing is fitted, although the world rectangle has still been updated.
    if (graph.nodeCount() > 0) {
      fitRectangle(worldRect);
    }
  }

  /**
   * Same as {@link #fitContent()}.
   */
  public void fitContentImmediately() {
    fitContent();
  }

  /**
   * Moves the viewport to the zoom and centre, in an animation if asked to.
   */
  public void focusView(double newZoom, Point2D newCenter, boolean animated) {
    if (animated) {
      AnimationPlayer.play(new ZoomPanAnimation(this, newZoom, newCenter));
    } else {
      // Zoom first, then centre: setZoom keeps the old centre, and setCenter then moves to the new
      // one at the new zoom.
      setZoom(newZoom);
      setCenter(newCenter.getX(), newCenter.getY());
    }
  }

  /**
   * Repaints after each frame of an animation shown in this view.
   */
  public void animationPerformed(AnimationObject animation) {
    updateView();
    if (isShowing()) {
      // Paints the whole canvas synchronously, so the frame shows now rather than when the repaint
      // queue reaches it.
      canvas.paintImmediately(0, 0, canvas.getWidth(), canvas.getHeight());
    }
  }

  // ---------------------------------------------------------------- scroll bars

  public void setScrollBarPolicy(int vertical, int horizontal) {
    vsbPolicy = vertical;
    hsbPolicy = horizontal;
    revalidate();
  }

  public int getVerticalScrollBarPolicy() {
    return vsbPolicy;
  }

  public int getHorizontalScrollBarPolicy() {
    return hsbPolicy;
  }

  /**
   * Sets the scroll bars to the world rectangle joined with the visible part.
   */
  public void adjustScrollBars() {
    // Returns quietly while the scroll bars do not exist yet.
    if (vsb == null) {
      return;
    }
    Rectangle v = getVisibleRect();
    // Joining with the visible part keeps each bar's value and extent inside its range, even when
    // the view has scrolled beyond the content.
    Rectangle all = worldRect.union(v);
    adjusting = true;
    try {
      // setValues takes value, extent, minimum and maximum; the maximum is the far edge, so the
      // knob spans exactly the visible part.
      hsb.setValues(v.x, v.width, all.x, all.x + all.width);
      vsb.setValues(v.y, v.height, all.y, all.y + all.height);
    } finally {
      adjusting = false;
    }
  }

  public boolean getFitContentOnResize() {
    return fitContentOnResize;
  }

  public void setFitContentOnResize(boolean b) {
    fitContentOnResize = b;
  }

  // ---------------------------------------------------------------- modes, drawables, UI

  /**
   * Adds a mode that gets the mouse events of the canvas; the mode is given this view and
   * activated.
   */
  public void addViewMode(ViewMode mode) {
    // A mode is registered as a canvas listener only once, but it is given this view and activated
    // again on every call.
    if (!viewModes.contains(mode)) {
      viewModes.add(mode);
      canvas.addMouseListener(mode);
      canvas.addMouseMotionListener(mode);
    }
    mode.setActiveView(this);
    mode.activate(true);
  }

  public void removeViewMode(ViewMode mode) {
    // lastRemovedMode changes only when the mode was actually present.
    if (viewModes.remove(mode)) {
      canvas.removeMouseListener(mode);
      canvas.removeMouseMotionListener(mode);
      lastRemovedMode = mode;
    }
  }

  public void addDrawable(Drawable d) {
    drawables.add(d);
  }

  public void removeDrawable(Drawable d) {
    drawables.remove(d);
  }

  public void setViewCursor(Cursor c) {
    canvas.setCursor(c);
  }

  /**
   * Shows the popup menu at the world point.
   */
  public void showPopup(JPopupMenu menu, double x, double y) {
    // Converts the world point to canvas pixels, since the menu is placed relative to the canvas.
    menu.show(canvas, toViewCoordX(x), toViewCoordY(y));
  }

  public DefaultBackgroundRenderer getBackgroundRenderer() {
    return backgroundRenderer;
  }

  public void setBackgroundRenderer(DefaultBackgroundRenderer r) {
    backgroundRenderer = r;
    canvas.repaint();
  }

  public boolean getGridMode() {
    return gridMode;
  }

  public void setGridMode(boolean b) {
    gridMode = b;
    canvas.repaint();
  }

  public double getGridResolution() {
    return gridResolution;
  }

  public void setGridResolution(double r) {
    gridResolution = r;
    canvas.repaint();
  }

  /**
   * Below this zoom the graph is painted without details: nodes as plain boxes, no labels.
   */
  public void setPaintDetailThreshold(double t) {
    paintDetailThreshold = t;
  }

  /**
   * In secure drawing mode every realizer paints on its own copy of the graphics context, so none
   * can leave a changed stroke, transform or clip to the next.
   */
  public void setSecureDrawingMode(boolean b) {
    secureDrawingMode = b;
  }

  /**
   * Sets the drawing mode: 0 paints antialiased, 1 fast (e.g. while something is dragged).
   */
  public void setDrawingMode(int mode) {
    drawingMode = mode;
  }

  // ---------------------------------------------------------------- painting

  /**
   * Paints background, graph and drawables into the canvas graphics.
   */
  void paintWorld(Graphics2D gfx) {
    // Scaling then translating puts a world point p at (p - viewPoint) * zoom, the same mapping as
    // toViewCoordX.
    gfx.scale(zoom, zoom);
    gfx.translate(-viewX, -viewY);
    // The background covers the visible world area plus one extra world unit on each side.
    Rectangle v = getVisibleRect();
    v.grow(1, 1);
    if (backgroundRenderer != null) {
      backgroundRenderer.paint(gfx, v.x, v.y, v.width, v.height);
    }
    // Antialiasing is turned on only in drawing mode 0 when details are painted, and the same flag
    // switches it off again at the end.
    boolean alias = drawingMode == 0 && zoom >= paintDetailThreshold;
    if (alias) {
      Util.alias(gfx);
    }
    if (zoom < paintDetailThreshold) {
      paintSloppy(gfx);
    } else {
      // Edges are painted before nodes, so nodes are drawn over the ends of edges.
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        paintPart(gfx, graph.getRealizer(ec.edge()), null);
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        paintPart(gfx, null, graph.getRealizer(nc.node()));
      }
    }
    // the graph's drawables and the view's own on top
    graph.paintDrawables(gfx);
    drawables.paint(gfx);
    if (alias) {
      Util.unalias(gfx);
    }
  }

  private void paintPart(Graphics2D gfx, EdgeRealizer er, NodeRealizer nr) {
    // Disposes only a copy it created itself; the caller's graphics is never disposed here.
    Graphics2D g = secureDrawingMode ? (Graphics2D) gfx.create() : gfx;
    if (er != null) {
      er.paint(g);
    } else {
      nr.paint(g);
    }
    if (g != gfx) {
      g.dispose();
    }
  }

  /**
   * Nodes as filled boxes and edges as their paths, without labels.
   */
  private void paintSloppy(Graphics2D gfx) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeRealizer er = graph.getRealizer(ec.edge());
      // Only the line and fill colours are used; labels, node shapes and the graphics copies of
      // paintPart are all skipped.
      gfx.setColor(er.getLineColor());
      gfx.draw(er.getPath());
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeRealizer nr = graph.getRealizer(nc.node());
      gfx.setColor(nr.getFillColor());
      gfx.fill(new Rectangle2D.Double(nr.getX(), nr.getY(), nr.getWidth(), nr.getHeight()));
    }
  }
}
