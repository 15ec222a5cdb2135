/*
 * Stores one point of an edge realizer's path together with its selection state; moving the point
 * marks the realizer's cached path dirty, and a change of selection is reported through the
 * realizer's Graph2D.
 */
package y.view;

import java.awt.Color;
import java.awt.Graphics2D;

import y.base.Edge;

/**
 * A bend of an edge: a point in world coordinates that the edge's path runs through.
 */
public class Bend {
  double x, y;
  boolean selected;
  EdgeRealizer realizer;

  Bend(EdgeRealizer realizer, double x, double y) {
    this.realizer = realizer;
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /**
   * Returns the edge of this bend's realizer, or null when the realizer is bound to no edge.
   */
  public Edge getEdge() {
    return realizer.getEdge();
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
    // The realizer caches its path, so without this the edge would keep being drawn through the
    // old position.
    realizer.setDirty();
  }

  public void moveBy(double dx, double dy) {
    setLocation(x + dx, y + dy);
  }

  public boolean isSelected() {
    return selected;
  }

  /**
   * Sets the selection state; a change is told to the selection listeners of the edge's graph.
   */
  public void setSelected(boolean b) {
    // Only a real change fires, so setting the same state twice sends one event; outside a Graph2D
    // nothing is fired.
    if (selected != b) {
      selected = b;
      Graph2D g = realizer.getGraph2D();
      if (g != null) {
        g.fireSelectionEvent(this);
      }
    }
  }

  /**
   * Returns whether the point lies within distance eps of this bend in both directions.
   */
  public boolean contains(double px, double py, double eps) {
    // A square test rather than a circle: with eps 3 the point (x+3, y+3) still counts.
    return Math.abs(px - x) <= eps && Math.abs(py - y) <= eps;
  }

  /**
   * Paints the bend as a small square, filled when it is selected.
   */
  public void paint(Graphics2D gfx) {
    gfx.setColor(Color.black);
    if (selected) {
      // Both squares are centred on the rounded point: the filled one covers 7 pixels, the
      // outlined one 5.
      gfx.fillRect((int) Math.round(x) - 3, (int) Math.round(y) - 3, 7, 7);
    } else {
      gfx.drawRect((int) Math.round(x) - 2, (int) Math.round(y) - 2, 4, 4);
    }
  }

  public String toString() {
    return "Bend(" + x + "," + y + ")";
  }
}
