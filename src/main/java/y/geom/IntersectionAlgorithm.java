/*
 * Declarations only: an Algorithm implementation stores Interval objects, and a query hands the
 * query object and each intersecting stored object to an IntersectionHandler.
 */
package y.geom;

/**
 * Types shared by the one-dimensional interval intersection algorithms:
 * intervals, the items that carry them, the handler that is told about
 * each intersection found and the algorithm interface itself.
 */
public class IntersectionAlgorithm
{
  /**
   * A closed interval [start, end] that carries an object and an index.
   * The index tells intervals with equal bounds apart.
   */
  public static class Interval
  {
    /**
     * All fields are final, so an interval keeps its bounds and identity while it is stored.
     */
    private final double start;
    private final double end;
    private final Object object;
    private final int index;

    /**
     * No check orders start and end; the bounds are stored as given.
     */
    public Interval(double start, double end, Object object, int index)
    {
      this.start = start;
      this.end = end;
      this.object = object;
      this.index = index;
    }

    public double getStart()
    {
      return start;
    }

    public double getEnd()
    {
      return end;
    }

    public Object getObject()
    {
      return object;
    }

    public int getIndex()
    {
      return index;
    }
  }

  /**
   * Something that spans an interval.
   */
  public interface Item
  {
    Interval getInterval();
  }

  /**
   * Receives the intersections found by an algorithm.
   */
  public interface IntersectionHandler
  {
    /**
     * Called for an intersection of the query interval's object <code>a</code>
     * with the stored interval's object <code>b</code>.
     */
    void checkIntersection(Object a, Object b);
  }

  /**
   * A dynamic set of intervals that reports the stored intervals intersecting
   * a query interval.
   */
  public interface Algorithm
  {
    void insert(Interval interval);

    void remove(Interval interval);

    void findIntersections(Interval query, IntersectionHandler handler);
  }
}
