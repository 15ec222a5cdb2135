package y.geom;

/**Comparator for sorting intervals ascending by the left edge (method getStart())
 * or descending by the right edge (method getEnd()) of the intervals.
 * Ties are broken by the index of the intervals.
 * Used in {@link y.geom.IntervalTree IntervalTree}
 */

class IntervalComparator implements java.util.Comparator {
  public static boolean ASCENDING = true;
  public static boolean DESCENDING = false;
  private boolean ascending;

  /**
   * true (ASCENDING) orders by start ascending, and false (DESCENDING) orders by end descending.
   */
  public IntervalComparator(boolean ascending_) {
    ascending = ascending_;
  }

  public int compare(Object o1, Object o2) {
    double e1 = ((IntersectionAlgorithm.Interval) o1).getEnd(), e2 = ((IntersectionAlgorithm.Interval) o2).getEnd(), s1 = ((IntersectionAlgorithm.Interval) o1).getStart(), s2 = ((IntersectionAlgorithm.Interval) o2).getStart();
    int i1 = ((IntersectionAlgorithm.Interval) o1).getIndex();
    int i2 = ((IntersectionAlgorithm.Interval) o2).getIndex();


    if (ascending == ASCENDING) {
      if (s1 < s2) {
        return -1;
      } else if (s1 > s2) {
        return 1;
      } else {
        // The index breaks ties so that different intervals with equal start are both kept in a
        // SortedVector. It returns 0 only for the same start and index.
        if (i1 < i2) {
          return -1;
        } else if (i1 > i2) {
          return 1;
        }
        return 0;
      }

    } else {
      if (e1 > e2) {
        return -1;
      } else if (e1 < e2) {
        return 1;
      } else {
        //Just to ensure, that intervals won't be overwritten by this sortedVector's add method:
        if ((i1 < i2)) {
          return 1;
        } else if (i1 > i2) {
          return -1;
        } else {
          return 0;
        }
      }
    }
  }
}
