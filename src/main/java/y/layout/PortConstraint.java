/*
 * Wraps one side code in an object that never changes; each is-method tests the stored code for
 * equality with a single constant.
 */
package y.layout;

/**
 * Tells at which side of its node an edge end must attach. Instances are handed out by data
 * providers registered under the keys of {@link PortConstraintKeys}.
 */
public class PortConstraint
{
  /** The end may attach at any side. */
  public static final byte ANY_SIDE = 0;
  /** The end attaches at the top side. */
  public static final byte NORTH = 1;
  /** The end attaches at the bottom side. */
  public static final byte SOUTH = 2;
  /** The end attaches at the right side. */
  public static final byte EAST = 4;
  /** The end attaches at the left side. */
  public static final byte WEST = 8;

  /**
   * Holds the code passed to create without checking it; a value other than the five constants,
   * such as NORTH | EAST, makes every is-method return false.
   */
  private final byte side;

  private PortConstraint(byte side)
  {
    this.side = side;
  }

  /**
   * Returns a constraint for the given side, one of the constants of this class.
   */
  public static PortConstraint create(byte side)
  {
    // Creates a new instance on every call, so constraints are compared by getSide, not by
    // reference.
    return new PortConstraint(side);
  }

  public byte getSide()
  {
    return side;
  }

  public boolean isAtAnySide()
  {
    return side == ANY_SIDE;
  }

  public boolean isAtNorth()
  {
    return side == NORTH;
  }

  public boolean isAtSouth()
  {
    return side == SOUTH;
  }

  public boolean isAtEast()
  {
    return side == EAST;
  }

  public boolean isAtWest()
  {
    return side == WEST;
  }
}
