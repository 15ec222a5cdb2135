package y.geom;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.TreeSet;

import y.base.YCursor;
import y.base.YList;

/**
 * Static interval tree over a fixed set of split values. Each inserted interval is kept at the
 * first node, going down from the root, whose split value lies within [start, end]. Only internal
 * nodes hold interval lists, and leaves hold just a value.
 */
class IntervalTree implements IntersectionAlgorithm.Algorithm {
  private IntervalNode root;
  private int nodeCount;
  private int idCounter;
  private int maxOverlap;

  /**
   * End marker of intervalsByStart. Its start sorts after every finite start, so the scans in
   * findIntersections stop at it without a bounds check. It is present exactly while the node
   * holds at least one real interval.
   */
  private static final IntersectionAlgorithm.Interval positiveInfinityInterval = new IntersectionAlgorithm.Interval(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, null, -1);
  /**
   * End marker of intervalsByEnd. In descending order it sorts after every finite end, so it stops
   * the scan by end.
   */
  private static final IntersectionAlgorithm.Interval negativeInfinityInterval = new IntersectionAlgorithm.Interval(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, null, -1);

  //Comparators for sorting the lists.
  private static final IntervalComparator startComparator = new IntervalComparator(IntervalComparator.ASCENDING);
  private static final IntervalComparator endComparator = new IntervalComparator(IntervalComparator.DESCENDING);

  //Stack used in findIntersections().
  private NodeStack stack;


  public IntervalTree() {
    root = null;
    stack = null;
    nodeCount = 0;
    // With -1, nextId() never advances. Root and stack stay null.
    idCounter = -1;
    maxOverlap = 0;
  }

  /**
   * Uses every distinct start and end of the items as split values; the intervals themselves are
   * not inserted. The TreeSet drops duplicate endpoints and sorts them.
   */
  public IntervalTree(YList intervalItems) {
    //ranges contains all leftvalues and rightvalues.
    TreeSet ranges = new TreeSet();

    //Fill ranges.
    YCursor c = intervalItems.cursor();
    while (c.ok()) {
      IntersectionAlgorithm.Interval interval = ((IntersectionAlgorithm.Item) c.current()).getInterval();
      ranges.add(new Double(interval.getStart()));
      ranges.add(new Double(interval.getEnd()));
      c.next();
    }

    //Write sorted values of ranges into values.
    double[] values = new double[ranges.size()];
    Iterator it = ranges.iterator();
    for (int i = 0; i < values.length; i++) {
      values[i] = ((Double) it.next()).doubleValue();
    }
    ranges = null;
    System.gc();

    nodeCount = 0;
    idCounter = 0;
    maxOverlap = 0;

    stack = new NodeStack();

    // Without items there is no root, and insert and remove dereference the root.
    if (values.length == 0) {
      root = null;
    } else {
      root = new IntervalNode();
      buildTree(values, 0, values.length, root);
    }
    values = null;
    System.gc();
  }

  /**
   * Builds a tree from a set of split values only.
   * The intervals can be inserted later using the insert()-method.
   */

  public IntervalTree(double[] values) {
    nodeCount = 0;
    idCounter = 0;
    maxOverlap = 0;

    stack = new NodeStack();

    // values must be sorted ascending, since buildTree takes neighbours as split ranges.
    if (values.length == 0) {
      root = null;
    } else {
      root = new IntervalNode();
      buildTree(values, 0, values.length, root);
    }


  }


  /**
   * Builds a balanced subtree for the sorted values
   * values[start] .. values[start + length - 1].
   * A node with a single value becomes a leaf holding this value as split value.
   * Every other node gets the split value between its two middle values,
   * the sorted lists intervalsByStart and intervalsByEnd and two children.
   * I.e. given an array with indices from 0 to 9 (values.length==10),
   * the first split-value is (values[4]+values[5])*0.5.
   */
  private void buildTree(double[] values, int start, int length, IntervalNode node) {
    // A tree over n values has n leaves and n-1 internal nodes, so nodeCount ends at 2n-1.
    nodeCount++;

    if (length == 1) {
      //No children --> don't create any children. Just set the node's splitvalue.
      node.splitValue = values[start];
    } else {
      //There are children to add.
      int index = start + (length - 1) / 2;
      //index of the last value that goes to the left subtree.


      //Set the splitvalue of the node.
      node.splitValue = (values[index] + values[index + 1]) * 0.5;

      //Create and initialize the lists of the node.
      node.intervalsByStart = new SortedVector(startComparator);
      // Leaves keep null lists, and findIntersections uses intervalsByStart == null as its leaf
      // test.
      node.intervalsByEnd = new SortedVector(endComparator);
      node.left = new IntervalNode();
      node.right = new IntervalNode();
      // The left child takes the (length+1)/2 values up to index, and the right one takes the
      // other length/2. For length 5 from start 0, index is 2, so the left gets values[0..2] and
      // the right values[3..4].
      buildTree(values, start, (length+1) / 2, node.left);
      buildTree(values, index + 1, length / 2, node.right);
    }
  }

  /**
   * Returns the next id to be used for {@link y.geom.IntervalNode
   * IntervalNode} objects in the GML output.
   */
  private int nextId() {
    // Pre-increment: ids start at 1 after the array constructors, leaving 0 free as the "no
    // parent" id in appendGML. Ids keep counting across toGML calls.
    if (idCounter != -1) {
      idCounter++;
    }
    return idCounter;
  }

  public int getMaxOverlap() {
    // maxOverlap counts the end marker too, hence the -1. It is -1 before any insert and never
    // shrinks on remove.
    return maxOverlap - 1;
  }

  /**
   * Inserts a given {@link y.geom.IntersectionAlgorithm.Interval interval
   * } into this tree.
   * The interval will be inserted in node.intervalsByStart, sorted by ascending
   * start-values and in node.intervalsByEnd, sorted by descending end-values.
   * If node.intervalsByStart.size() becomes larger than maxOverlap,
   * the field maxOverlap will be set accordingly.
   * The first interval inserted at a node also adds the end markers
   * to both lists.
   */
  public void insert(IntersectionAlgorithm.Interval interval) {
    //Find the node with this splitvalue.
    IntervalNode node = root;
    double sv;
    // Leaves have no lists, so the descent must reach a node whose split value lies in [start,
    // end] before a leaf. That holds when both endpoints are split values and differ.
    while (true) {
      if (interval.getEnd() < (sv = node.getSplitValue())) {
        node = node.left;
      } else if (interval.getStart() > sv) {
        node = node.right;
      } else {
        break;
      }
    }
    node.addInterval(interval);
    // A size of 1 right after adding means this is the node's first real interval. A
    // comparator-equal interval is not added again, so sizes stay unchanged.
    if (node.intervalsByStart.size() == 1) {    //if there wasn't any interval in these lists before
      //insert marker, marking the end of the list
      node.intervalsByStart.addSorted(positiveInfinityInterval);
      node.intervalsByEnd.addSorted(negativeInfinityInterval);
    }
    if (node.intervalsByStart.size() > maxOverlap) {
      maxOverlap = node.intervalsByStart.size();
    }
  }

  public void remove(IntersectionAlgorithm.Interval interval) {
    //Find the node with this splitvalue.
    IntervalNode node = root;
    double sv;
    while (true) {
      if (interval.getEnd() < (sv = node.getSplitValue())) {
        node = node.left;
      } else if (interval.getStart() > sv) {
        node = node.right;
      } else {
        break;
      }
    }
    //Remove this interval.
    node.removeInterval(interval);

    // Only the marker is left, so it goes too. An empty node then has empty lists, which the size
    // checks in findIntersections rely on.
    if (node.intervalsByStart.size() == 1) {  //if this lists (only) contain(s) the corresponding marker
      //remove markers, because the node now is 'empty'
      node.intervalsByStart.remove(positiveInfinityInterval);
      node.intervalsByEnd.remove(negativeInfinityInterval);
    }
  }

  /**
   * Performs the <tt>findIntersections</tt> method of the <tt>Algorithm</tt>
   * interface.
   *
   * @param aInterval   the interval with which to find intersections
   *
   * @param aIntersectionHandler    the intersection handler to which the
   *                                actual intersections are reported
   *
   */
  public void findIntersections(IntersectionAlgorithm.Interval aInterval,
          IntersectionAlgorithm.IntersectionHandler aIntersectionHandler) {
    /* Depth first search from the root:
     * - if high < splitvalue, report the intervals of the node starting at or
     *   before high and continue in the left subtree.
     * - if low > splitvalue, report the intervals of the node ending at or
     *   after low and continue in the right subtree.
     * - otherwise report all intervals of the node and continue in both subtrees.
     */
    double low = aInterval.getStart();
    double high = aInterval.getEnd();
    Object sourceObject = aInterval.getObject();

    //Entry-point ("root") for DFS.
    IntervalNode node = root;
    double splitValue;

    // Iterative DFS: node is the next node to visit, and the stack holds right subtrees still to
    // search. The loop exits only with the stack empty, so a handler must not call
    // findIntersections on this tree, or the outer search loses its pending subtrees.
    while (node != null || !stack.isEmpty()) {

      if (node == null) {
        node = stack.pop();
      }

      splitValue = node.splitValue;

      //Compare low and high with the position of the splitvalue to find the
      //relevant intersections and proceed with the Depth First Search.
      if (high < splitValue) {
        //report all intervals of this node, by ascending left value,
        //until one starts after high. The marker at the end stops the loop.
        SortedVector intervals = node.intervalsByStart;
        // An empty list has no marker, so get(0) must be avoided.
        if (intervals.size() > 0) {
          int i = 0;
          IntersectionAlgorithm.Interval tempInterval = (IntersectionAlgorithm.Interval) intervals.get(i);

          // All intervals here contain splitValue > high, so they meet the query exactly when
          // start <= high. Touching endpoints count.
          while (high >= tempInterval.getStart()) {
            aIntersectionHandler.checkIntersection(sourceObject, tempInterval.getObject());
            i++;

            tempInterval = (IntersectionAlgorithm.Interval) intervals.get(i);
          }
        }

        //Continue with the search in the left (smaller) subtree, unless it is a leaf.
        if (!(node.left.intervalsByStart == null)) {
          node = node.left;
        } else {
          node = null;
        }
      } else if (low > splitValue) {
        //report all intervals of this node, by descending right value,
        //until one ends before low. The marker at the end stops the loop.
        SortedVector intervals = node.intervalsByEnd;
        if (intervals.size() > 0) {
          int i = 0;
          IntersectionAlgorithm.Interval tempInterval = (IntersectionAlgorithm.Interval) intervals.get(i);

          // Mirror case: ends reach at least splitValue < low, so the test is end >= low.
          while (low <= tempInterval.getEnd()) {
            aIntersectionHandler.checkIntersection(sourceObject, tempInterval.getObject());
            i++;

            tempInterval = (IntersectionAlgorithm.Interval) intervals.get(i);
          }
        }
        //Continue with the search in the right (bigger) subtree, unless it is a leaf.
        if (!(node.right.intervalsByStart == null)) {
          node = node.right;
        } else {
          node = null;
        }
      } else {
        //report all intervals of this node.
        SortedVector intervals = node.intervalsByStart;

        // Every interval here contains splitValue, which lies in [low, high], so all of them
        // intersect. An empty list gives no iterations.
        for (int i = 0; i < intervals.size() - 1; i++) { //-1, to exclude the marker
          aIntersectionHandler.checkIntersection(sourceObject, ((IntersectionAlgorithm.Interval) intervals.get(i)).getObject());
        }
        //Both subtrees have to be searched:
        //the right one is pushed on the stack, the left one is visited next.
        if (!(node.right.intervalsByStart == null)) {
          // A leaf child has no intervals and is neither pushed nor visited. Internal nodes always
          // have both children.
          stack.push(node.right);
        }
        if (!(node.left.intervalsByStart == null)) {
          node = node.left;
        } else {
          node = null;
        }
      }
    }
  }  //findIntersections()


  /**
   * This method is used (for testing) to display the tree,
   * by generating a .gml-file.
   * The node labels contain the split value and the interval lists of each node.
   */
  public void toGML(String filename) {
    // This only checks that ".gml" occurs somewhere in the name.
    if (filename.indexOf(".gml") == -1) {
      System.err.println("Wrong format specified.");
      System.err.println("File extension must be \".gml\".");
      return;
    }
    StringBuffer sb = new StringBuffer();
    StringBuffer nodesBuffer = new StringBuffer();
    StringBuffer edgesBuffer = new StringBuffer();

    sb.append("Creator \"IntervallTree.java\"\nVersion 1\ngraph\n[\n");
    sb.append("\tlabel\t\"\"\n");
    sb.append("\tdirected\t1\n");

    if (this.root != null) {
      appendGML(root, nextId(), 0, nodesBuffer, edgesBuffer);
    } else {
      System.err.println("Empty tree.");
      return;
    }

    sb.append(nodesBuffer.toString());
    sb.append(edgesBuffer.toString());

    sb.append("]\n");

    //Write sb to file.
    BufferedWriter bw;
    try {
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));
      bw.write(sb.toString(), 0, sb.length());
      bw.close();
    } catch (IOException e) {
      System.err.println("IOException in IntervallTree.toGML( String ): ");
      System.err.println(e.toString());
    }
  }
  /**  Add the node n with nodeId ID and link it to the child nodes.   */
  private void appendGML(IntervalNode n, int ID, int parentId, StringBuffer nodesBuffer, StringBuffer edgesBuffer) {
    nodesBuffer.append(new StringBuffer().append("\tnode\n\t[\n\t\tid\t").append(ID).append("\n").
            append("\t\tlabel\t\"").append(n.toString()).append("\"\n").
            append("\t]\n").toString());


    //Link n to its parent node, if specified.
    if (parentId != 0) {
      edgesBuffer.append(new StringBuffer().append("\tedge\n\t[\n\t\tsource\t").append(parentId).append("\n").
              append("\t\ttarget\t").append(ID).append("\n").
              append("\t\tlabel\t\"\"\n").
              append("\t]\n").toString());
    }
    int currentID = ID;

    //Link currentNode n to its child nodes.
    IntervalNode tempNode;
    // Nodes are numbered in pre-order, left subtree before right.
    if ((tempNode = n.left) != null) {
      appendGML(tempNode, nextId(), currentID, nodesBuffer, edgesBuffer);
    }

    if ((tempNode = n.right) != null) {
      appendGML(tempNode, nextId(), currentID, nodesBuffer, edgesBuffer);
    }
  }

}
