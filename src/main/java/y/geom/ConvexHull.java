package y.geom;

import java.util.Comparator;

import y.base.ListCell;
import y.base.YCursor;
import y.base.YList;

/** Convex hull algorithm.
 *  The points are sorted and then added one after another
 *  to the hull built so far.
 */

class ConvexHull
{
	//Returns the convex hull of a set of points.
	//
	//@param points is a YList containing all points
	//@return the YList representing the convex hull.
	public static YList
		convexHull (YList points)
	{
		YList result = new YList ();
		// The incremental steps below need the points ordered by x, then y, with equal points
		// adjacent for the duplicate checks.
		YList sorted = new YList (points.cursor ());
		sorted.sort ();
		if (sorted.isEmpty ())
		{
			//the convex hull is empty.
			return result;
		}
		//add the left most point to the result
		YPoint p1 = (YPoint) sorted.pop (), p;
		result.addLast (p1);
		while (!sorted.isEmpty () && p1.equals (sorted.first ()))
		{
			//remove all duplicate left most points from the stack
			sorted.pop ();
		}
		if (sorted.isEmpty ())
		{
			//there is just one point; it's the convex hull then.
			return result;
		}
		//now we have p1 (last visited point), result and sorted (unvisited points).
		p = (YPoint) sorted.pop ();
		p1 = p;
		// dp always holds the cell of the last added point. Being last in sorted order, it lies
		// outside the current hull and stays a hull vertex.
		ListCell dp = result.addLast (p1);
		for (YCursor yc = sorted.cursor (); yc.ok (); yc.next ())
		{
			p = (YPoint) yc.current ();
			if (p.equals (p1))
			{
				//skip duplicates of the previous point
				continue;
			}
			p1 = p;
			// While the hull is a segment, a collinear point extends it past the last point. If
			// all points are collinear, the result is the two extreme points.
			if (result.size () == 2 && Geom.collinear ((YPoint) result.first (), (YPoint) result.last (), p1))
			{
				//points are collinear, just replace the last point by p...
				dp.setInfo (p1);
				continue;
			}
			// Walk back from dp to the tangent point cp, and forward to dp's other tangent point.
			// The chain strictly between them becomes hidden by p1 and is removed before p1 goes
			// in after cp.
			ListCell cp = dp;
			while (!Geom.rightTurn ((YPoint) result.cyclicPred (cp).getInfo (), (YPoint) cp.getInfo (), p1))
			{
				cp = result.cyclicPred (cp);
			}
			while (!Geom.leftTurn ((YPoint) result.cyclicSucc (dp).getInfo (), (YPoint) dp.getInfo (), p1))
			{
				dp = result.cyclicSucc (dp);
			}
			while (dp != result.cyclicSucc (cp))
			{
				result.removeCell (result.cyclicSucc (cp));
			}
			dp = result.insertAfter (p1, cp);
		}
		return result;
	}

	// Defines an ordering <= in the plane. The point set is sorted by
	// increasing x-coordinate. Points with identical x-coordinates are sorted
	// in increasing order of y-coordinate.
  static class PointComparator implements Comparator
  {
		/**
		 * Returns 0 only for equal coordinates.
		 */
		public int compare (Object o1, Object o2)
		{
			YPoint p1 = (YPoint) o1;
			YPoint p2 = (YPoint) o2;
			if (p1.getX () < p2.getX ())
			{
				return -1;
			}
			if (p1.getX () > p2.getX ())
			{
				return 1;
			}
			if (p1.getY () < p2.getY ())
			{
				return -1;
			}
			if (p1.getY () > p2.getY ())
			{
				return 1;
			}
			return 0;
		}
  }

}
