/*
 * Arithmetic contract for kernel coordinates; the implementations shown cast the other operand to
 * their own type.
 */
package y.geom.kernel;

public interface NumberType {

  NumberType getZero();
  NumberType getOne();
  NumberType add(NumberType other);
  NumberType subtract(NumberType other);
  NumberType multiply(NumberType other);
  NumberType divide(NumberType other);
  NumberType negate();
  NumberType gcd(NumberType other);
  int sign();
  int compareTo(NumberType object);
  double toDouble();

}
