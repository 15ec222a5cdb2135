/*
 * Implements NumberType over a plain double, giving inexact arithmetic behind the same interface
 * as the exact integer and rational types. Each operation casts its argument to this class and
 * returns a new instance.
 */
package y.geom.kernel;

public class DoubleNT implements NumberType {
  private static DoubleNT zero = new DoubleNT(0);
  private static DoubleNT one = new DoubleNT(1);

  private double value;

  public DoubleNT(double value){
    this.value = value;
  }
  public NumberType getZero() {
    return zero;
  }
  public NumberType getOne() {
    return one;
  }
  public NumberType add(NumberType rhs){
    DoubleNT that = (DoubleNT) rhs;
    return new DoubleNT(value + that.toDouble());
  }
  public NumberType subtract(NumberType rhs){
    DoubleNT that = (DoubleNT) rhs;
    return new DoubleNT(value - that.toDouble());
  }
  public NumberType multiply(NumberType rhs){
    DoubleNT that = (DoubleNT) rhs;
    return new DoubleNT(value * that.toDouble());
  }
  public NumberType divide(NumberType rhs){
    DoubleNT that = (DoubleNT) rhs;
    return new DoubleNT(value / that.toDouble());
  }
  public NumberType negate() {
    return new DoubleNT(-value);
  }
  /**
   * Doubles have no integer common factor, so one is returned for any argument.
   */
  public NumberType gcd(NumberType rhs) {
    return one;
  }
  public int sign(){
    if (value < 0) return -1;
    else if (value > 0) return 1;
    else return 0;
  }
  /**
   * Orders by the sign of the difference. When either side is NaN both tests fail and 0 is
   * returned.
   */
  public int compareTo(NumberType rhs) {
    if (rhs==this) return 0;
    DoubleNT that = (DoubleNT)rhs;
    if (value - that.toDouble() < 0) return -1;
    if (value - that.toDouble() > 0) return 1;
    else return 0;
  }
  /**
   * Uses ==, so 0.0 equals -0.0, while NaN equals only its own instance through the identity
   * check.
   */
  public boolean equals(Object o) {

    if ( o == this ) return true;
    if ( !(o instanceof DoubleNT) ) return false;

    DoubleNT that = (DoubleNT) o;
    return value == that.toDouble();
  }
  public double toDouble() {
    return value;
  }
  public String toString() {
    return ""+value;
  }
}
