package y.layout.orthogonal.general;

import y.base.Node;

/**
 * Storage class for distance constraints.
 */
public class DistanceConstraint {

  /**
   * Constant for constraints of equal distance.
   */
  public static final int EQUAL = 0;
  /**
   * Constant for constraints of minimum distance.
   */
  public static final int MIN = 1;
  /**
   * Constant for constraints of maximum distance.
   */
  public static final int MAX = 2;

  private Node infNode;
  private Node supNode;

  private int distance;
  /**
   * Meant to hold EQUAL, MIN or MAX; the constructor does not check the value.
   */
  private int type;
  private Direction direction;

  /**
   * Creates a new distance constraint.
   *
   * @param infNode inferior node
   * @param supNode superior node
   * @param distance distance
   * @param type type of the constraint
   * @param direction direction of the constraint
   */
  public DistanceConstraint(Node infNode, Node supNode, int distance, int type, Direction direction) {
    // All values are stored as given with no checks, so null nodes or direction are accepted.
    this.infNode = infNode;
    this.supNode = supNode;
    this.distance = distance;
    this.type = type;
    this.direction = direction;
  }

  /**
   * Retrieves the inferior node.
   *
   * @return the inferior node.
   */
  public Node getInfNode() {
    return infNode;
  }

  /**
   * Retrieves the superior node.
   *
   * @return the superior node.
   */
  public Node getSupNode() {
    return supNode;
  }

  /**
   * Retrieves the distance.
   * 
   * @return the distance.
   */
  public int getDistance() {
    return distance;
  }

  /**
   * Retrieves the type of the constraint.
   *
   * @return the type of the constraint.
   */
  public int getType() {
    return type;
  }

  /**
   * Retrieves the direction of the constraint.
   * 
   * @return the direction of the constraint.
   */
  public Direction getDirection() {
    return direction;
  }
}
