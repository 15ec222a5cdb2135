/*
 * Static angle arithmetic in radians; the private constructor prevents instances.
 */
package y.geom;

/**
 * Helpers for angles given in radians.
 */
public class Angle
{
  private Angle()
  {
  }

  /**
   * Adds two angles and normalizes the sum into the range [0, 2*pi).
   */
  public static double addAngle(double a, double b)
  {
    // Java's % keeps the sign of the dividend: addAngle(-1, 0) leaves -1 here, and the shift below
    // gives 2*pi - 1.
    double sum = (a + b) % (2 * Math.PI);
    if (sum < 0)
    {
      sum += 2 * Math.PI;
    }
    // The shift of a tiny negative remainder may round up to exactly 2*pi.
    return sum >= 2 * Math.PI ? 0 : sum;
  }
}
