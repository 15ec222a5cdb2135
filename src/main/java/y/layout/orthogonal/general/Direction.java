/*
 * Represents the four axis directions as the values 0 to 3 in clockwise order (up, right, down,
 * left), with factories from int, double or symbol character and queries for turning, mirroring
 * and orientation. The factories wrap input into 0..3 and return the shared constants, so turns
 * and mirrors yield those same four objects.
 */
package y.layout.orthogonal.general;

/**
 * Direction data type class. Stores the direction values with direct mapping
 * to ints.
 */
public class Direction {

  public static final Direction UP    = new Direction(0);
  public static final Direction RIGHT = new Direction(1);
  public static final Direction DOWN  = new Direction(2);
  public static final Direction LEFT  = new Direction(3);


  /**
   * Both symbol tables are indexed by the direction value, so their order must match the constants
   * above.
   */
  private static final String[] symbolStrings = {"^", ">", "_", "<"};
  private static final char[] symbolChars = {'^', '>', '_', '<'};

  private int direction;

  private static double tolerance = 0.0001;

  Direction(int i) {
    while (i < 0) i += 4;
    while (i > 3) i -= 4;
    this.direction = i;
  }

  public static Direction createDirection(double i) {
    // Adding the tolerance before flooring lets values just below an integer, such as 0.99995, map
    // to 1 (RIGHT) instead of 0.
    return createDirection((int)Math.floor(i + tolerance));
  }

  /**
   * Wraps any int into 0..3 by steps of 4, so -1 gives 3 (LEFT) and 6 gives 2 (DOWN).
   */
  public static Direction createDirection(int i) {
    while (i < 0) i += 4;
    while (i > 3) i -= 4;
    switch (i) {
      case 0:
        return UP;
      case 1:
        return RIGHT;
      case 2:
        return DOWN;
      case 3:
        return LEFT;
      default:
        throw new RuntimeException(String.valueOf("Invalid number in direction construction: " + i));
    }
  }

  public static Direction createDirection(char i) {
    int d;
    switch (i) {
      case '^':
        d = 0;
        break;
      case '>':
        d = 1;
        break;
      case '_':
        d = 2;
        break;
      case '<':
        d = 3;
        break;
      default:
        throw new RuntimeException(String.valueOf("Direction Constructor: Invalid character: " + i));
    }
    return createDirection(d);
  }

  /**
   * In clockwise order, adding one and wrapping 3 back to 0 turns LEFT into UP.
   */
  public Direction getTurnCW() {
    int i = direction + 1;
    if (i > 3) i = 0;
    return (createDirection(i));
  }

  /**
   * Applies c single turns; a c of zero or less returns this unchanged.
   */
  public Direction getTurnCW(int c) {
    Direction temp = this;
    for (int i=0; i < c; i++) {
      temp = temp.getTurnCW();
    }
    return temp;
  }

  public Direction getTurnCCW() {
    int i = direction - 1;
    if (i < 0) i = 3;
    return (createDirection(i));
  }

  public Direction getTurnCCW(int c) {
    Direction temp = this;
    for (int i=0; i < c; i++) {
      temp = temp.getTurnCCW();
    }
    return temp;
  }

  /**
   * Adding two and wrapping gives the opposite direction, e.g. RIGHT (1) becomes LEFT (3).
   */
  public Direction getMirror() {
    int i = direction + 2;
    if (i > 3) i -= 4;
    return (createDirection(i));
  }

  /**
   * Odd values are horizontal, even values vertical.
   */
  public boolean isHorizontal() {
    int dir = getDirection();
    return (dir == 1) || (dir == 3);
  }

  public boolean isVertical() {
    int dir = getDirection();
    return (dir == 0) || (dir == 2);
  }

  public boolean equals(Direction dir) {
    return (direction == dir.getDirection());
  }

  /**
  *   Returns the direction for this object
  */
  public int getDirection() {
    return direction;
  }

  public int toInt() {
    return direction;
  }

  /**
  *  Returns the direction symbol.
  */
  public char toChar() {
    return symbolChars[direction];
  }

  /**
  *  Returns the direction symbol.
  */
  public String toString() {
    return symbolStrings[direction];
  }
}
