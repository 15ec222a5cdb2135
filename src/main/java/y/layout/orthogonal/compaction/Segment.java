package y.layout.orthogonal.compaction;

import java.util.Iterator;

import y.base.Node;
import y.base.YList;

/**
 * A segment represents an equivalence class of nodes, that are defined by common
 * x (for type VERTICAL) or y-coordinates, respectively.
 */
public class Segment {
  /**
   * Constant signalling that this segment is vertical.
   */
  public static final short VERTICAL = 0;
  /**
   * Constant signalling that this segment is horizontal.
   */
  public static final short HORIZONTAL = 1;

  // node holding the min distance label
  private Node minDistNode;
  // node that caused the current labeling
  private Node depNode;
  // index of this segment
  private int index;
  // direction type of this segment
  private short type;
  // state of this segment
  private boolean marked;
  // preceding neighbour segment
  private Segment alpha;
  // succeeding neighbour segment
  private Segment omega;
  // list of nodes belonging to this segment
  private YList nodes;
  // coordinate of this segment
  private int location;

  /**
   * Instantiates a new Segment.
   *
   * @param minDistNode the node in this segment, that holds min distance labeling.
   * @param sindex an index.
   * @param stype the direction type of this segment.
   */
  public Segment(Node minDistNode, int sindex, short stype) {
    // Only the given node becomes the min distance node; it is not added to the node list, which
    // starts empty. Location starts at 0, and alpha and omega stay null until setAdjSegments is
    // called.
    this.minDistNode = minDistNode;
    this.index = sindex;
    this.type = stype;
    this.nodes = new YList();
    this.marked = false;
  }

  /**
   * Adds a node to this segment.
   *
   * @param v the node to be added.
   */
  public void addNode(Node v) {
    // Duplicates are not checked, so a node added twice is listed twice and toString prints it
    // twice.
    nodes.add(v);
  }

  /**
   * Sets the node that caused the labeling.
   *
   * @param v the node that constraints the label of this segment
   */
  public void setDepNode(Node v) {
    depNode = v;
  }

  /**
   * Returns the node that caused a recent labeling.
   *
   * @return the node that caused a recent labeling.
   */
  public Node getDepNode() {
    return depNode;
  }

  /**
   * Returns the node, that holds the min distance label of this segment.
   *
   * @return the node, that holds the min distance label of this segment.
   */
  public Node getMinDistNode() {
    return minDistNode;
  }

  /**
   * Returns the index of this segment.
   *
   * @return the index of this segment.
   */
  public int index() {
    return index;
  }

  /**
   * Returns the direction type of this segment..
   *
   * @return the direction type of this segment.
   */
  public short getType() {
    return type;
  }

  /**
   * Returns whether this segment is horizontal.
   *
   * @return whether this segment is horizontal.
   */
  public boolean isHorizontal() {
    // The type is not checked on construction, so any value other than the two constants makes
    // both isHorizontal and isVertical false.
    return type == HORIZONTAL;
  }

  /**
   * Returns whether this segment is vertical.
   *
   * @return whether this segment is vertical.
   */
  public boolean isVertical() {
    return type == VERTICAL;
  }

  /**
   * Mark this segment.
   */
  public void mark() {
    marked = true;
  }

  /**
   * Unmark this segment.
   */
  public void unmark() {
    marked = false;
  }

  /**
   * Returns whether this segment is marked.
   *
   * @return whether this segment is marked.
   */
  public boolean isMarked() {
    return marked;
  }

  /**
   * Sets the preceding (alpha) and succeeding (omega) segment.
   *
   * @param pre  the preceding segment.
   * @param post the succeeding segment.
   */
  public void setAdjSegments(Segment pre, Segment post) {
    // Both neighbours are overwritten together, so changing one side means passing the other
    // again.
    alpha = pre;
    omega = post;
  }

  /**
   * Returns the alpha neighbour of this segment.
   *
   * @return the alpha neighbour of this segment.
   */
  public Segment getAlpha() {
    return alpha;
  }

  /**
   * Returns the omega neighbour of this segment.
   *
   * @return the omega neighbour of this segment.
   */
  public Segment getOmega() {
    return omega;
  }

  /**
   * Returns the YList of nodes in this segment.
   *
   * @return the YList of nodes in this segment.
   */
  public YList getNodes() {
    // This is the segment's own list, not a copy, so the caller's changes to it change this
    // segment.
    return nodes;
  }

  /**
   * Sets the coordinate of this segment.
   *
   * @param i the coordinate.
   */
  public void setLocation(int i) {
    location = i;
  }

  /**
   * Returns the coordindate of this segment.
   *
   * @return the coordindate of this segment.
   */
  public int getLocation() {
    return location;
  }

  /**
   * Returns a string description of this segment.
   *
   * @return a string description of this segment.
   */
  public String toString() {
    // Nodes are joined by "-" in list order, e.g. nodes a, b, c print as "a-b-c". An empty segment
    // gives an empty string.
    String result = new String();
    Iterator nodeIt = nodes.iterator();
    boolean first = true;
    while (nodeIt.hasNext()) {
      if (!first) {
        result += "-";
      }
      result += nodeIt.next().toString();
      first = false;
    }
    return result;
  }

}
