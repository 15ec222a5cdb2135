/*
 * Holds one face corner for the compaction: the meta segments on either side of it, its convexity
 * code, the direction of the following segment and a node-kind code. All of these are fixed by the
 * constructor and exposed through getters.
 */
package y.layout.orthogonal.compaction;

import y.layout.orthogonal.general.Direction;

/**
 * A corner of a face in the compaction: the meta segments before and after it, whether it is
 * convex (type 0, 90 degrees) or reflex (type 1, 270 degrees), the direction of the segment
 * after it, and the kind of node at it (0 corner node, 1 vertex, 2 any other node).
 */
public class FaceCorner {
  private MetaSegment prev;
  private MetaSegment succ;
  /**
   * The code is 0 for a convex corner and 1 for a reflex one; nothing here checks the value.
   */
  private int type;
  private Direction direction;
  private int nodeType;

  public FaceCorner(MetaSegment prev, MetaSegment succ, int type, Direction direction, int nodeType) {
    this.prev = prev;
    this.succ = succ;
    this.type = type;
    this.direction = direction;
    this.nodeType = nodeType;
  }

  public MetaSegment getPrevSegment() {
    return prev;
  }

  public MetaSegment getSuccSegment() {
    return succ;
  }

  public int getType() {
    return type;
  }

  public Direction getDirection() {
    return direction;
  }

  public int getNodeType() {
    return nodeType;
  }
}
