package y.geom.algo;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import y.base.ListCell;
import y.base.YCursor;
import y.base.YList;
import y.geom.kernel.Kernel;

/**
 * This class calculates a convex hull of a given set of points
 * using a simple sweep line variant.
 */
public class SweepLineConvexHull {
  /**
   * This algorithm calculates the hull nodes and ends up with
   * a list of convex hull nodes that describe the hull.
   * <pre>
   * Algorithm : Incremental build from one end to the other.
   *             Points are sorted order.
   * </pre>
   */
  static YList buildHull(Kernel kernel, Collection points) {
    YList hull = new YList();
    YList in = new YList(points);
    // Sort Target kernel points in reverse order
    in.sort(new ReversedComparator(kernel.getPointComparator()));
    if (in.isEmpty()) {
      return hull;
    }
    Object first = in.pop();
    Object last = first;
    hull.addLast(first);
    // skip duplicates of the first point
    while (!in.isEmpty() && last.equals(in.first())) {
      in.pop();
    }
    if (in.isEmpty()) {
      return hull;
    }
    last = in.pop();
    ListCell cell = hull.addLast(last);
    // Incremental build
    for (YCursor cursor = in.cursor(); cursor.ok(); cursor.next()) {
      Object curr = cursor.current();
      // consecutive duplicates are skipped
      if (!curr.equals(last)) {
        last = curr;
        // While the hull is still a segment and curr is collinear with it, the second endpoint is
        // replaced by curr. As a result, all-collinear input gives a two-point hull.
        if (hull.size() == 2 && kernel.collinear(hull.first(), hull.last(), curr)) {
          cell.setInfo(curr);
        } else {
          // remove all hull vertices that lie inside the hull once curr is added
          ListCell predCell = cell;
          // These loops rely on the cyclic links of the hull list to walk back and forward until
          // the turn condition holds.
          while (!kernel.rightTurn(hull.cyclicPred(predCell).getInfo(), predCell.getInfo(), curr)) {
            predCell = hull.cyclicPred(predCell);
          }
          ListCell succCell = cell;
          while (!kernel.leftTurn(hull.cyclicSucc(succCell).getInfo(), succCell.getInfo(), curr)) {
            succCell = hull.cyclicSucc(succCell);
          }
          // Cells strictly between predCell and succCell are removed, and both bounding cells
          // stay.
          while (succCell != hull.cyclicSucc(predCell)) {
            hull.removeCell(hull.cyclicSucc(predCell));
          }
          // Curr becomes the cell from which the next point starts its walks.
          cell = hull.insertAfter(curr, predCell);
        }
      }
    }
    return hull;
  }

  /**
   * The algorithm checks for a given list of hull nodes whether they conform to a convex
   * hull for a given set of nodes.
   */
  public static boolean checkConvexHull(Kernel arith, Collection polygon, Collection hull) {
    // A hull with fewer than three points is always accepted.
    if (hull.size() < 3) {
      return true;
    }
    boolean success = true;
    int curr = 0;
    Object[] hullPoints = hull.toArray();
    // Starting with the last point makes the first tested edge the closing edge of the hull.
    Object prev = hullPoints[hullPoints.length - 1];
    outer:	while (curr < hull.size()) {
        Object cNode = hullPoints[curr];
        for (Iterator it = polygon.iterator(); it.hasNext();) {
          Object node = it.next();
          // A point strictly left of any hull edge fails the check. Points on an edge or to its
          // right pass, so the hull must be ordered with all points to the right.
          if (arith.leftTurn(prev, cNode, node)) {
            success = false;
            break outer;
          }
        }
        prev = cNode;
        curr++;
      }
    return success;
  }

  /**
   * Reverses the order imposed by {@link Comparator}
   */
  static class ReversedComparator implements Comparator {
    Comparator comparator;

    public ReversedComparator(Comparator comparator) {
      this.comparator = comparator;
    }

    public int compare(Object o1, Object o2) {
      // Swapping the arguments reverses the order without negating the result, which avoids
      // overflow when the result is Integer.MIN_VALUE.
      return comparator.compare(o2, o1);
    }
  }
}
