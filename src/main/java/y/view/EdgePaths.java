package y.view;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import y.base.ListCell;
import y.geom.Geom;

/**  
 *  This class contains static methods to support computations on edge paths.
 */
class EdgePaths {
	
	/**
	 * Shared scratch buffer that every clipToRealizers call writes into, so calls must not
	 * overlap.
	 */
	static float segmentBuffer[] = new float[2];
	
	/**	
	 * clip path to realizers.
	 * This method will trim the path such that it starts on the border of
	 * the source node and ends on the border of the target node.
	 */
	public static GeneralPath clipToRealizers(EdgeRealizer er, GeneralPath path) {
		GeneralPath newPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 2);
		PathIterator pi = path.getPathIterator(null);
		NodeRealizer sr = er.getSourceRealizer();
		NodeRealizer tr = er.getTargetRealizer();
		Port sp = er.getSourcePort();
		// x1/y1 start at the source port and then follow the last path point still inside the
		// source node.
		float x1 = (float) sp.getX(sr), y1 = (float)sp.getY(sr), x2, y2;
		float coords[] = segmentBuffer;
		Point2D pt = Util.POINT2D;
	
		// go to beginning of the path that is outside of the source node
		while(!pi.isDone()) {
			pi.currentSegment(coords); pi.next();
			// Stops at the first point outside the source node; coords keeps that point for the
			// border search below.
			if (!sr.contains(coords[0], coords[1])) break;
			x1 = coords[0]; y1 = coords[1];
		}
		// add a new point of the path on the border of the source node
		x2 = coords[0]; y2 = coords[1];
		// The border point is searched on the segment from the last inside point to the first
		// outside point. If none is found, the path starts at the outside point.
		if (sr.findIntersection(x1, y1, x2, y2, pt))
			newPath.moveTo((float) pt.getX(), (float) pt.getY());
		else
			newPath.moveTo(x2, y2);
	
		// go over all segments of the path until we arrive at the target node
		while(!pi.isDone()) {
			pi.currentSegment(coords); pi.next();
			// The first point inside the target node ends the walk and is not added. x1/y1 keep
			// the last point outside it.
			if (tr.contains(coords[0], coords[1])) break;
			newPath.lineTo(coords[0], coords[1]);
			x1 = coords[0]; y1 = coords[1];
		}
	
		// add point on border of target node
		if (tr.findIntersection(coords[0], coords[1], x1, y1, pt))
			newPath.lineTo((float) pt.getX(), (float) pt.getY());
	
		return newPath; 	
	}

	
	/**	
	 * route a path through the bends of a edge realizer.
	 * This method will generate a path that connects all bends in a given
	 * edge. It will ignore
	 * any previously stored path of the edge realizer 
	 */
	public static void routeThroughBends(EdgeRealizer edge, GeneralPath path) {
		BendList bendList = edge.bends;
		Point2D pt = Util.POINT2D;
		NodeRealizer sr = edge.getSourceRealizer();
		NodeRealizer tr = edge.getTargetRealizer();
		Port sp = edge.getSourcePort();
		Port tp = edge.getTargetPort();
		double sx = sp.getX(sr), sy=sp.getY(sr);
		double tx, ty;
		boolean inter = false;
		ListCell bc;
		
		// The path is cleared up front, so an edge with no border crossing ends up with an empty
		// path.
		path.reset();
		
		// find the first intersection with the bend list
		for(bc = bendList.firstCell(); bc != null; bc = bc.succ()) {
			Bend bend = (Bend) bc.getInfo();
			// Walks from the source port through the bends. bc stops on the bend whose incoming
			// segment crosses the source border, or ends null if no segment does.
			inter = sp.findIntersection(sr, sx, sy, bend.getX(), bend.getY(), pt);
			if (inter) break;
			sx = bend.getX(); sy = bend.getY();
		}
		// if there is no intersection, try intersections with the straight line
		if (!inter) { 
			// No bend segment crossed the border, so the segment from the last bend (or the port)
			// straight to the target port is tried.
			tx = tp.getX(tr); ty = tp.getY(tr);
			inter = sp.findIntersection(sr, sx, sy, tx, ty, pt);
		}
		// if nothing, consider this edge as 'bad'
		if (!inter) return;
			
		// Otherwise insert: 
		// - the intersection point
		path.moveTo((float) pt.getX(), (float) pt.getY());
		
		inter = false;
		// Second pass runs backwards from the target port. ec stops on the bend whose segment
		// toward the target crosses the target border.
		tx = tp.getX(tr); ty = tp.getY(tr);
		ListCell ec;
		
		// find the last intersection with the bend list
		for(ec = bendList.lastCell(); ec != null; ec = ec.pred()) {
			Bend bend = (Bend) ec.getInfo();
			inter = tp.findIntersection(tr, tx, ty, bend.getX(), bend.getY(), pt);
			if (inter) break;
			tx = bend.getX(); ty = bend.getY();
		}
		// if there is no intersection, try intersections with the straight line
		if (!inter) { 
			inter = tp.findIntersection(tr, tx, ty, sp.getX(sr), sp.getY(sr), pt);
		}
		// if still no intersection, consider this edge as 'bad'
		if (!inter) {
			// Drops the moveTo already added, so a failure leaves an empty path rather than a lone
			// start point.
			path.reset();
			return;
		}		
	
		// the actual bends:
		while (bc != null && bc != ec) {
			Bend bend = (Bend) bc.getInfo();
			path.lineTo((float) bend.getX(), (float) bend.getY());
			bc = bc.succ();
		}
		// the last bend (only necessary if not all bends have been added)
		if (bc != null) {
			Bend bend = (Bend) bc.getInfo();
			path.lineTo((float) bend.getX(), (float) bend.getY());
		}
		
		// - the last intersection point
		path.lineTo((float) pt.getX(), (float) pt.getY());
	}

	
	/**	
	 * generate an arc path.
	 * This method will generate a path along the circle whose diameter
	 * runs from the source port to the first bend of a given edge.
	 * It will ignore any previously stored path of the edge realizer 
	 */
	public static void makeArcPath(EdgeRealizer edge, GeneralPath path) {
		RectangularShape tmpShape = new Ellipse2D.Float();
		float flatness = .2f;
		 
		// try to get quality approximation of circle arc path
		NodeRealizer sr = edge.getSourceRealizer();
		double sx = edge.getSourcePort().getX(sr);
		double sy = edge.getSourcePort().getY(sr);
		// Needs at least one bend.
		Bend bend = edge.getBend(0);
		// Circle through the source port and the first bend, centered between them. Example: port
		// (0,0), bend (10,0) gives center (5,0), radius 5 and frame (0,-5)-(10,5).
		double cx = (bend.getX() + sx) / 2;
		double cy = (bend.getY() + sy) / 2;
		double dd = Point2D.distance(cx,cy,sx,sy);
		tmpShape.setFrameFromCenter(cx, cy, cx-dd, cy-dd);
		
		// A flattened iterator yields only moveTo/lineTo segments, so a two-float buffer holds
		// each point.
		PathIterator itr = tmpShape.getPathIterator(null, flatness);
		float coords[] = new float[2];
		
		path.reset();
		itr.currentSegment(coords);
		itr.next();
		float px1, py1;
		
		// If the ellipse's start point lies inside the node, the arc is the run of points between
		// leaving and re-entering the node. Otherwise it wraps around the start of the shape.
		if (sr.contains(coords[0], coords[1])) {
			// forward part in the interior of the node
			while (!itr.isDone()) {
				itr.currentSegment(coords); itr.next();
				if (!sr.contains(coords[0], coords[1])) break;
			}
			px1 = coords[0]; py1 = coords[1];
			path.moveTo(px1, py1);
			
			// continue outside the node until it is entered again
			while (!itr.isDone()) {
				itr.currentSegment(coords); itr.next();
				if (sr.contains(coords[0], coords[1])) return;
				path.lineTo(coords[0], coords[1]);
			}
			return;
		}
			
		// forward part outside the node
		while (!itr.isDone()) {
			itr.currentSegment(coords); itr.next();
			if (sr.contains(coords[0], coords[1])) break;
		}
		// px1 is the first point inside the node; the closing pass below stops there.
		px1 = coords[0]; py1 = coords[1];
		
		// skip the part in the interior of the node
		while (!itr.isDone()) {
			itr.currentSegment(coords); itr.next();
			if (!sr.contains(coords[0], coords[1])) break;
		}
		path.moveTo(coords[0], coords[1]);
			
		// continue up to the end of the shape
		while (!itr.isDone()) {
			itr.currentSegment(coords); itr.next();
			path.lineTo(coords[0], coords[1]);
		}
		
		itr = tmpShape.getPathIterator(null, flatness / 10.0);
		
		// close the arc from the start of the shape up to the point where the node was entered
		while(true) {
			itr.currentSegment(coords); itr.next();
			if (coords[0] == px1 && coords[1] == py1) break;
			path.lineTo(coords[0], coords[1]);
		}
	}
	
	
	/**	
	 * smoothen a given path
	 * This method will post-process a given path such that
	 * sharp edges will be modified to a smooth curve.
	 * @see #routeThroughBends
	 */
	public static GeneralPath smoothPath(EdgeRealizer er, GeneralPath path) {
		// The given path is overwritten with the bend route before smoothing.
		routeThroughBends(er, path);
		
		int bc = er.bendCount();
		if (bc > 0) {
			 
			GeneralPath result = new GeneralPath(GeneralPath.WIND_NON_ZERO, bc+2);
			PathIterator pi = path.getPathIterator(null);
			float coords0[] = new float[2];
			float coords1[] = new float[2];
			float coords2[] = new float[2];
			pi.currentSegment(coords0); pi.next();
			result.moveTo(coords0[0], coords0[1]);
			pi.currentSegment(coords1); pi.next();
			computeControlOffset(coords0, coords1, coords2);
			while (!pi.isDone()) {
				coords0[0] = coords1[0]; coords0[1] = coords1[1];
				pi.currentSegment(coords1); pi.next();
				// A zero orientation skips the corner and adds no curve for it.
				int o = Geom.orientation(coords2[0], coords2[1], coords0[0], coords0[1], coords1[0], coords1[1]);
				if (o != 0) {
					// The line stops short of the corner by the incoming offset. The quad curve
					// uses the corner as control point and ends past it by the outgoing offset.
					result.lineTo(coords0[0] - coords2[0], coords0[1] - coords2[1]);
					computeControlOffset(coords0, coords1, coords2);
					result.quadTo(coords0[0], coords0[1], coords0[0] + coords2[0], coords0[1] + coords2[1]);
				}
			}
			result.lineTo(coords1[0], coords1[1]);
			return result;
		} else 
			return path;
	}
	
	
	private static void computeControlOffset(float source[], float target[], float diff[]) {
		diff[0] = target[0] - source[0];
		diff[1] = target[1] - source[1];
		float len = (float) Math.sqrt(diff[0] * diff[0] + diff[1] * diff[1]);
		// The offset is half of a segment shorter than 20, else a fixed length of 10. Examples:
		// len 12 gives 6; len 40 gives f 0.25, so 10.
		float f = len < 20 ? 0.5f : 10 / len; 
		diff[0] *= f;
		diff[1] *= f;
	}
	
	
	/**
	 * Checks whether a specified line segment intersects the interior of a specified rectangle.
	 */
	public static final boolean segmentIntersectsRect(Rectangle2D rect, double x1, double y1, double x2, double y2) {
		double minX = rect.getX();
		double maxX = rect.getX() + rect.getWidth();
		double minY = rect.getY();
		double maxY = rect.getY() + rect.getHeight();
		// outcodes: 1 = left, 2 = right, 4 = above, 8 = below
		int out1 = 0;
		int out2 = 0;
		// Points on an edge of the rectangle count as outside, so only the interior is tested.
		if (x1 <= minX) out1 |= 1;
		if (x1 >= maxX) out1 |= 2;
		if (y1 <= minY) out1 |= 4;
		if (y1 >= maxY) out1 |= 8;
		if (x2 <= minX) out2 |= 1;
		if (x2 >= maxX) out2 |= 2;
		if (y2 <= minY) out2 |= 4;
		if (y2 >= maxY) out2 |= 8;
		// Both endpoints lie beyond the same side, so the segment cannot reach the interior.
		if ((out1 & out2) != 0) {
			return false;
		}
		// Both endpoints lie strictly inside.
		if ((out1 | out2) == 0) {
			return true;
		}
		// For a vertical segment the slope is infinite, so bottomX and topX come out as x1.
		double slope = (y2 - y1) / (x2 - x1);
		double bottomX = x1 + (maxY - y1) / slope;
		if (bottomX > minX && bottomX < maxX) {
			return true;
		}
		double topX = x1 + (minY - y1) / slope;
		if (topX > minX && topX < maxX) {
			return true;
		}
		double leftY = y1 + (minX - x1) * slope;
		if (leftY > minY && leftY < maxY) {
			return true;
		}
		double rightY = y1 + (maxX - x1) * slope;
		if (rightY > minY && rightY < maxY) {
			return true;
		}
		return false;
	}



}
