package y.geom;

import java.util.Iterator;
import java.util.Vector;

import y.base.YCursor;
import y.base.YList;

/**
 * Stores a sequence of points.
 */
public final class YPointPath
{
  /**
   * One shared instance is handed to every caller.
   */
  public static final YPointPath EMPTY_PATH = new YPointPath();

  YList list;
  
  /**
   * Creates an empty point path.
   */
  public YPointPath()
  {
    this.list = new YList();
  }
  
  /**
   * Creates a point path that contains the points from a vector
   */
  public YPointPath(Vector points)
  {
    // Elements are copied in order without a type check. A non-YPoint element surfaces later as a
    // ClassCastException in getFirst, toArray, toString or a cursor's point().
    if (points != null)
    {
      this.list = new YList();
      for (int i=0; i<points.size(); i++)
      {
	this.list.add(points.elementAt(i));
      }
    }
    else
    {
      this.list = new YList();
    }
  }

  /**
   * Creates a point path that contains the points of an array.
   */
  public YPointPath(YPoint[] points)
  {
    // A null array gives an empty path, just as a null Vector does.
    if (points==null)
    {
      this.list = new YList();
    }
    else
    {
      this.list = new YList(points);
    }
  }

  /**
   * Gets a cursor that traverses the points of this path
   */
  public YCursor cursor()
  {
    return list.cursor();
  }

  /**
   * Get a cursor over the points in this path.
   */
  public YPointCursor points()
  {
    return new PointPathPointCursor(list.cursor());
  }

  /**
   * Get an iterator over the points in this path.
   */
  public Iterator iterator()
  {
    return list.iterator();
  }

  /**
   * Get the first point of this path.
   */
  public YPoint getFirst()
  {
    return (YPoint)list.first();
  }

  
  /**
   * Get the last point of this path.
   */
  public YPoint getLast()
  {
    return (YPoint)list.last();
  }
  
  /**
   * Returns a vector containing the points of this path in the order 
   * first point at index 0, second point as index 1, etc.
   */
  public Vector toVector()
  {
    Vector res = new Vector(list.size());
    YCursor c = cursor();
    while(c.ok())
    {
      res.addElement(c.current());
      c.next();
    }
    return res;
  }

  /**
   * Returns this path as array.
   */
  public YPoint[] toArray()
  {
    YPoint[] res = new YPoint[list.size()];
    int i = 0;
    YCursor c = cursor();
    while(c.ok())
    {
      res[i++] = (YPoint)c.current();
      c.next();
    }
    return res;
  }

  /**
   * Returns a new path with the same points in reversed order.
   */
  public YPointPath createReverse()
  {
    // Inserting each point at index 0 reverses the order; every insert shifts the points already
    // held.
    Vector temp = new Vector();
    YCursor c = cursor();
    while (c.ok())
    {
      temp.insertElementAt(c.current(),0);
      c.next();
    }
    return new YPointPath(temp);
  }

  /**
   * The length of this path.
   */
  public int length()
  {
    return list.size();
  }

  /**
   * Gives access to the line segments of this path.
   */
  public YLineSegmentCursor lineSegments()
  {
    return new PointPathSegmentCursor(points());
  }
  
  /**
   * The i-th line segment of this path. 0 is the first segment.
   * @param i the index of the segment, 0 is the first.
   * @return the segment or null, if segment does not exist.
   */
  public LineSegment getLineSegment(int i)
  {
    if ((i+1)>list.size()) return null;
    // Segment i joins point i and point i+1.
    YPoint p1 = (YPoint)list.elementAt(i);
    YPoint p2 = (YPoint)list.elementAt(i+1);
    // A null entry at either end yields null instead of a segment.
    if (null == p1 || null == p2) return null;
    return new LineSegment(p1,p2);
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("YPointPath:\n");
    YCursor c = cursor();
    while (c.ok())
    {
      YPoint p = (YPoint)c.current();
      buffer.append(p.toString()+"\n");
      c.next();
    }
    return buffer.toString();
  }

  /**
   * Point cursor.
   */
  class PointPathPointCursor implements YPointCursor
  {
    YCursor cursor;

    PointPathPointCursor(YCursor cursor)
    {
      this.cursor = cursor;
    }

    public boolean ok()
    {
      return cursor.ok();
    }
    public void next()
    {
      cursor.next();
    }

    public void prev()
    {
      cursor.prev();
    }

    public void toFirst()
    {
      cursor.toFirst();
    }
    public void toLast()
    {
      cursor.toLast();
    }
    public Object current()
    {
      return cursor.current();
    }
    public int size()
    {
      return cursor.size();
    }

    public YPoint point()
    {
      return (YPoint)cursor.current();
    }
  }

  /**
   * Line segment cursor.
   */
  class PointPathSegmentCursor implements YLineSegmentCursor
  {
    /**
     * Invariant: pointCursor sits on the end point of the current segment, and segmentStart holds
     * its start point.
     */
    YPointCursor pointCursor;
    YPoint segmentStart = null;

    PointPathSegmentCursor(YPointCursor pointCursor)
    {
      this.pointCursor = pointCursor;
      // The cursor steps past the first point so that it rests on the end of segment 0. With fewer
      // than two points, ok() is false from the start.
      if (pointCursor.ok())
      {
        segmentStart = pointCursor.point();
        pointCursor.next();
      }
    }

    public boolean ok()
    {
      return pointCursor.ok();
    }
    public void next()
    {
      // The old end point becomes the start of the next segment.
      segmentStart = pointCursor.point();
      pointCursor.next();
    }

    public void prev()
    {
      // Only forward movement is supported.
      throw new UnsupportedOperationException();
    }

    public void toFirst()
    {
      pointCursor.toFirst();
      if (pointCursor.ok())
      {
        segmentStart = pointCursor.point();
        pointCursor.next();
      }
    }
    public void toLast()
    {
      // The cursor steps back to the second-to-last point and then forward again, so the current
      // segment is the last one.
      pointCursor.toLast();
      pointCursor.prev();

      if (pointCursor.ok())
      {
        segmentStart = pointCursor.point();
        pointCursor.next();
      }
    }
    public Object current()
    {
      return lineSegment();
    }

    public LineSegment lineSegment()
    {
      LineSegment ret;
      YPoint currentPoint = pointCursor.point();

      // This throws when either end is null, rather than building a segment with a null end.
      if (segmentStart != null && currentPoint != null)
      {
        ret = new LineSegment(segmentStart,currentPoint);
      }
      else
      {
        throw new NullPointerException();
      }
      return ret;
    }
    public int size()
    {
      // n points form n-1 segments, so 4 points give 3, and 0 or 1 points give 0.
      if (pointCursor.size()<2) return 0;
      return pointCursor.size()-1;
    }

  }
}
