/*
 * Wraps an arbitrary-precision integer as a NumberType, so integer arithmetic never overflows.
 * Each operation casts its argument to this class and returns a new instance, leaving both
 * operands unchanged. Passing another NumberType throws ClassCastException.
 */
package y.geom.kernel;

import java.math.BigInteger;

public class BigIntegerNT implements NumberType {

  public static final BigIntegerNT ONE = new BigIntegerNT(1);
  public static final BigIntegerNT ZERO = new BigIntegerNT(0);

  protected BigInteger value;

	public BigIntegerNT(long long_value){
		value = BigInteger.valueOf(long_value);
	}

	public BigIntegerNT(BigInteger value){
		this.value = value;
	}

  public NumberType getZero() {
    return ZERO;
  }

  public NumberType getOne() {
    return ONE;
  }

	public NumberType add(NumberType rhs){
		BigIntegerNT that = (BigIntegerNT) rhs;
		return new BigIntegerNT(value.add(that.value));
	}

	public NumberType subtract(NumberType rhs){
		BigIntegerNT that = (BigIntegerNT) rhs;
		return new BigIntegerNT(value.subtract(that.value));
	}

	public NumberType multiply(NumberType rhs){
		BigIntegerNT that = (BigIntegerNT) rhs;
		return new BigIntegerNT(value.multiply(that.value));
	}

	/**
	 * Integer division truncates toward zero: 7/2 gives 3 and -7/2 gives -3. A zero divisor throws
	 * ArithmeticException.
	 */
	public NumberType divide(NumberType rhs){
		BigIntegerNT that = (BigIntegerNT) rhs;
		return new BigIntegerNT(value.divide(that.value));
	}

  public NumberType sqr() {
    return new BigIntegerNT(value.multiply(value));
  }

  /**
   * The result is never negative, and gcd(0,0) is 0, which BigRationalNT.normalize tests for
   * before dividing.
   */
  public NumberType gcd(NumberType rhs) {
    BigIntegerNT that = (BigIntegerNT) rhs;
    return new BigIntegerNT(value.gcd(that.value));
  }

	public int sign(){
		return value.signum();
	}

  public NumberType abs () {
    return new BigIntegerNT(value.abs());
  }

  public NumberType negate () {
    return new BigIntegerNT(value.negate());
  }

  public int compareTo (NumberType rhs) {
    BigIntegerNT that = (BigIntegerNT) rhs;
    return value.compareTo(that.value);
  }

  /**
   * Shares the same wrapped BigInteger as the argument; any other NumberType throws
   * ClassCastException.
   */
  public static BigIntegerNT newInstance(NumberType rhs) {
    return new BigIntegerNT(((BigIntegerNT)rhs).value);
  }

	public double toDouble() {
		return value.doubleValue();
	}

	public float toFloat(){
    return value.floatValue();
  }

  /**
   * intValue keeps only the low 32 bits, so values outside the int range wrap around.
   */
  public int toInt(){
    return value.intValue();
  }

	public boolean equals(Object o) {

		if ( o == this ) return true;
		if ( !(o instanceof BigIntegerNT) ) return false;

		BigIntegerNT t = (BigIntegerNT) o;
		return value.equals(t.value);
	}

	public String toString() {
		return value.toString();
	}
}
