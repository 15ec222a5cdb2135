/*
 * Builds comparators that order objects by values looked up in a DataProvider. The plain variants
 * use the compared object itself as the key. The edge variants look up the edge's source or target
 * node instead. Int variants return the difference of the two ints, double variants return the
 * sign of the difference, and the comparable variant defers to compareTo.
 */
package y.util;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;

/**
 * This class produces several Comparators.
 */

public class Comparators {
  /**
   * The returned comparators cast both arguments to Edge, so any other argument throws
   * ClassCastException.
   */
  public static Comparator createIntDataSourceComparator(DataProvider dp) {
    return new IntDataSourceComparator(dp);
  }
  public static Comparator createIntDataTargetComparator(DataProvider dp) {
    return new IntDataTargetComparator(dp);
  }

  public static Comparator createDoubleDataSourceComparator(DataProvider dp) {
    return new DoubleDataSourceComparator(dp);
  }
  public static Comparator createDoubleDataTargetComparator(DataProvider dp) {
    return new DoubleDataTargetComparator(dp);
  }


  /**
   * These look up the compared objects themselves, so dp must accept whatever the sorted
   * collection holds.
   */
  public static Comparator createIntDataComparator(DataProvider dp) {
    return new IntDataComparator(dp);
  }

  public static Comparator createDoubleDataComparator(DataProvider dp) {
    return new DoubleDataComparator(dp);
  }


  /**
   * Gives natural ordering: the first argument must implement Comparable, and its compareTo
   * decides how the second is handled.
   */
  public static Comparator createComparableComparator() {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Comparable) o1).compareTo(o2);
      }
    };
  }

  private static class IntDataComparator implements Comparator {
    DataProvider dp;

    public IntDataComparator(DataProvider dp) {
      this.dp = dp;
    }

    /**
     * Values 7 and 3 give 4, and a positive result sorts the first object after the second.
     */
    public int compare(Object o1, Object o2) {
      int i1 = dp.getInt(o1);
      int i2 = dp.getInt(o2);
      return i1 - i2;
    }
  }

  private static class DoubleDataComparator implements Comparator {
    DataProvider dp;

    public DoubleDataComparator(DataProvider dp) {
      this.dp = dp;
    }

    /**
     * Only the sign is returned, because casting a fractional difference such as 0.4 to int would
     * give 0 and report equal keys.
     */
    public int compare(Object o1, Object o2) {
      double d1 = dp.getDouble(o1);
      double d2 = dp.getDouble(o2);
      double d = d1 - d2;
      return d > 0 ? 1 : (d < 0 ? -1 : 0);
    }
  }

  private static class IntDataSourceComparator implements Comparator {
    DataProvider dp;

    public IntDataSourceComparator(DataProvider dp) {
      this.dp = dp;
    }

    /**
     * Edges whose source nodes carry equal values compare as equal, so a stable sort keeps their
     * prior order.
     */
    public int compare(Object o1, Object o2) {
      Node n1 = ((Edge) o1).source();
      Node n2 = ((Edge) o2).source();
      int i1 = dp.getInt(n1);
      int i2 = dp.getInt(n2);
      return i1 - i2;
    }
  }

  private static class DoubleDataSourceComparator implements Comparator {
    DataProvider dp;

    public DoubleDataSourceComparator(DataProvider dp) {
      this.dp = dp;
    }

    /**
     * Source values 2.5 and 1.0 give a difference of 1.5 and hence 1.
     */
    public int compare(Object o1, Object o2) {
      Node n1 = ((Edge) o1).source();
      Node n2 = ((Edge) o2).source();
      double d1 = dp.getDouble(n1);
      double d2 = dp.getDouble(n2);
      double d = d1 - d2;
      return d > 0 ? 1 : (d < 0 ? -1 : 0);
    }
  }


  private static class IntDataTargetComparator implements Comparator {
    DataProvider dp;

    public IntDataTargetComparator(DataProvider dp) {
      this.dp = dp;
    }

    /**
     * Keyed on target(), so edges into the same node compare equal.
     */
    public int compare(Object o1, Object o2) {
      Node n1 = ((Edge) o1).target();
      Node n2 = ((Edge) o2).target();
      int i1 = dp.getInt(n1);
      int i2 = dp.getInt(n2);
      return i1 - i2;
    }
  }

  private static class DoubleDataTargetComparator implements Comparator {
    DataProvider dp;

    public DoubleDataTargetComparator(DataProvider dp) {
      this.dp = dp;
    }

    /**
     * Target values 1.0 and 2.5 give -1.5 and hence -1, which places the first edge earlier.
     */
    public int compare(Object o1, Object o2) {
      Node n1 = ((Edge) o1).target();
      Node n2 = ((Edge) o2).target();
      double d1 = dp.getDouble(n1);
      double d2 = dp.getDouble(n2);
      double d = d1 - d2;
      return d > 0 ? 1 : (d < 0 ? -1 : 0);
    }
  }

}
