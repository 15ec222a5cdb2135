/*
 * Draws an edge as straight segments through its bends, with the routing left to
 * EdgePaths.routeThroughBends; copies keep the edge's settings through the EdgeRealizer copy
 * constructor.
 */
package y.view;

import java.awt.geom.GeneralPath;

/**
 * An edge realizer that draws straight segments from the source node border through the bends to
 * the target node border.
 */
public class PolyLineEdgeRealizer extends EdgeRealizer {
  public PolyLineEdgeRealizer() {
  }

  public PolyLineEdgeRealizer(EdgeRealizer r) {
    super(r);
  }

  public EdgeRealizer createCopy() {
    return new PolyLineEdgeRealizer(this);
  }

  protected void calculatePath(GeneralPath path) {
    EdgePaths.routeThroughBends(this, path);
  }
}
