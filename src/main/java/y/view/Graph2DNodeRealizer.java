/*
 * Paints a folder node as its rounded-rectangle shape plus a miniature of the inner graph. The
 * copy constructor shares the inner graph reference, so copies made by createCopy draw the same
 * graph.
 */
package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * A node realizer for a node that holds an inner graph (a folder node): it draws its shape with a
 * scaled-down picture of the inner graph inside.
 */
public class Graph2DNodeRealizer extends ShapeNodeRealizer {
  private Graph2D innerGraph;

  public Graph2DNodeRealizer() {
    super(ROUND_RECT);
  }

  public Graph2DNodeRealizer(NodeRealizer r) {
    super(r);
    if (r instanceof Graph2DNodeRealizer) {
      innerGraph = ((Graph2DNodeRealizer) r).innerGraph;
    }
  }

  public NodeRealizer createCopy() {
    return new Graph2DNodeRealizer(this);
  }

  public Graph2D getInnerGraph() {
    return innerGraph;
  }

  public void setInnerGraph(Graph2D g) {
    innerGraph = g;
  }

  /**
   * Paints the shape, then the inner graph scaled into the box with a margin of 5.
   */
  protected void paintNode(Graphics2D gfx) {
    super.paintNode(gfx);
    if (innerGraph == null || innerGraph.nodeCount() == 0) {
      return;
    }
    Rectangle bb = innerGraph.getBoundingBox();
    double m = 5;
    // Skips an inner graph with zero extent, which would divide by zero, and a node box that
    // leaves no room inside the margin.
    if (bb.width <= 0 || bb.height <= 0 || width <= 2 * m || height <= 2 * m) {
      return;
    }
    // The uniform scale fits the tighter axis: a 100x60 box and a 400x100 inner graph give
    // min(90/400, 50/100) = 0.225.
    double s = Math.min((width - 2 * m) / bb.width, (height - 2 * m) / bb.height);
    AffineTransform old = gfx.getTransform();
    // The transforms apply in reverse order: points are shifted so the inner graph's centre is at
    // the origin, then scaled, then moved onto the node's centre.
    gfx.translate(getCenterX(), getCenterY());
    gfx.scale(s, s);
    gfx.translate(-bb.getCenterX(), -bb.getCenterY());
    innerGraph.paint(gfx);
    gfx.setTransform(old);
  }
}
