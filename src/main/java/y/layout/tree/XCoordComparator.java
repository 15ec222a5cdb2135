/*
 * Sorts nodes, or edges by their targets, left to right by center x; every node must belong to a
 * LayoutGraph, because centerX casts its graph to that type.
 */
package y.layout.tree;

import java.util.Comparator;

import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Compares the x-coordinates of two nodes. Edges are compared by the x-coordinates of their
 * targets, so sorting the out-edges of a parent keeps its children in their current left-to-right
 * order.
 */
class XCoordComparator implements Comparator {

  public XCoordComparator() {
  }

  public int compare(Object o1, Object o2) {
    // Only the sign of the difference is used, so no double is cast to int: centers 10.5 and 10.2
    // give 1, not 0.
    double diff = centerX(o1) - centerX(o2);
    if (diff > 0) {
      return 1;
    } else if (diff < 0) {
      return -1;
    }
    return 0;
  }

  private static double centerX(Object o) {
    Node n = (o instanceof Edge) ? ((Edge) o).target() : (Node) o;
    return ((LayoutGraph) n.getGraph()).getCenterX(n);
  }
}
