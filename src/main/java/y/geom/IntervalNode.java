package y.geom;

/**
 * A IntervalNode Object represents a single node of an intervalTree.
 * Obviously this class is for internal use only.
 * <br>Such node of an intervalTree contains the following lists/information:
 * <br/><br/>1. a split value,
 * 2. intervalsByStart - a sorted vector containing Intervals,
 * sorted in such way, that the first Interval of the list has the lowest left
 * value, the last interval the highest one.
 * <br/><br/>
 * 3. intervalsByEnd - a sorted vector containing Intervals,
 * sorted in such way, that the first Interval of the list has the highest right
 * value, the last interval the lowest one.
 * <br/><br/>
 * 4. A link to the left and right subtree.
 */
class IntervalNode {

  /**
   * Node contains the splitting value for this node to asign each interval to the node.
   */
  protected double splitValue = 0;

  /**
   * List of all Intervals assigned to this node, sorted by ascending start.
   * Note, that if this node is a terminal (i.e. has no children)
   * intervalsByStart and intervalsByEnd will be null.
   */
  protected SortedVector intervalsByStart = null;

  /**
   * List of all Intervals assigned to this node, sorted by descending end.
   * Note, that if this node is a terminal (i.e. has no children)
   * intervalsByStart and intervalsByEnd will be null.
   */
  protected SortedVector intervalsByEnd = null;

  /**
   * Reference to the left child.  If there isn't any,
   * <tt>null</tt> is inserted here.
   */
  protected IntervalNode left = null;

  /**
   * Reference to the right child.  If there isn't any,
   * <tt>null</tt> is inserted here.
   */
  protected IntervalNode right = null;

  /**
   * Creates an uninitialised <tt>IntervalNode</tt>.
   */
  public IntervalNode() {
  }

  /**
   * Lists are created only when children_might_follow_ is true. Otherwise the node starts like a
   * leaf, with null lists.
   */
  public IntervalNode(double splitValue_, boolean children_might_follow_) {
    this();
    splitValue = splitValue_;
    if (children_might_follow_) {
      intervalsByStart = new SortedVector(new IntervalComparator(IntervalComparator.ASCENDING));
      intervalsByEnd = new SortedVector(new IntervalComparator(IntervalComparator.DESCENDING));
    }
  }

  /*!_______________________________________________________________
   * Getters
   */
  public double getSplitValue() {
    return splitValue;
  }

  /*!_______________________________________________________________
   * Setters
   */
  public void setSplitValue(double splitValue_) {
    splitValue = splitValue_;
  }

  public IntervalNode getLeft() {
    return left;
  }

  public void setLeft(IntervalNode left_) {
    left = left_;
  }

  public IntervalNode getRight() {
    return right;
  }

  public void setRight(IntervalNode right_) {
    right = right_;
  }

  public SortedVector getIntervalsByStart() {
    return intervalsByStart;
  }

  public void setIntervalsByStart(SortedVector intervalsByStart_) {
    intervalsByStart = intervalsByStart_;
  }

  public SortedVector getIntervalsByEnd() {
    return intervalsByEnd;
  }

  public void setIntervalsByEnd(SortedVector intervalsByEnd_) {
    intervalsByEnd = intervalsByEnd_;
  }

  /*!_______________________________________________________________
   * Methods
   */

  /**
   * Adds an interval in intervalsByStart-list and intervalsByEnd-list
   * at their corresponding position.
   */
  public boolean addInterval(IntersectionAlgorithm.Interval interval_) {
    // Throws NullPointerException on a leaf. Each list rejects an interval that compares equal to
    // one it holds, and then false is returned, possibly with the interval kept in one list only.
    boolean suc1 = intervalsByStart.addSorted(interval_);
    boolean suc2 = intervalsByEnd.addSorted(interval_);
    return suc1 && suc2;
  }

  /**
   * Removes an interval from intervalsByStart-list and intervalsByEnd-list.
   */
  public boolean removeInterval(IntersectionAlgorithm.Interval interval_) {
    //Remove this interval
    boolean suc1 = intervalsByStart.remove(interval_);
    boolean suc2 = intervalsByEnd.remove(interval_);

    return suc1 && suc2;
  }

  /**
   * Returns an human readable string representation of the contents of
   * the node: its split value and its interval lists.
   */

  public String toString() {
    StringBuffer sb = new StringBuffer();

    //Append splitvalue and interval lists
    sb.append("SV:  ").append(getSplitValue()).append("\n");
    sb.append("IL:  ");
    SortedVector iByStart = getIntervalsByStart();
    IntersectionAlgorithm.Interval tempInterval;
    if (iByStart != null) {
      for (int i = 0; i < iByStart.size(); i++) {
        tempInterval = (IntersectionAlgorithm.Interval) iByStart.get(i);
        // The end markers are listed as well, as [Infinity,Infinity] and [-Infinity,-Infinity].
        sb.append(new StringBuffer().append("[").append(tempInterval.getStart()).append(",").append(tempInterval.getEnd()).append("], ").toString());
      }
      //remove last ", "
      sb.delete(sb.length() - 2, sb.length()).append("\n");
    } else {
      sb.append("empty\n");
    }

    sb.append("IR:  ");
    SortedVector iByEnd = getIntervalsByEnd();
    if (iByEnd != null) {
      for (int i = 0; i < iByEnd.size(); i++) {
        tempInterval = (IntersectionAlgorithm.Interval) iByEnd.get(i);
        sb.append(new StringBuffer().append("[").append(tempInterval.getStart()).append(",").append(tempInterval.getEnd()).append("], ").toString());
      }
      //remove last ", "
      sb.delete(sb.length() - 2, sb.length());
    } else {
      sb.append("empty");
    }

    return sb.toString();
  }

}
