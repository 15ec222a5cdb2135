/*
 * Represents exact fractions as a BigIntegerNT numerator and denominator. assignChecked keeps the
 * denominator positive, but fractions are not reduced. Arithmetic cross-multiplies and builds each
 * result through the checking constructor, so numerators and denominators grow until normalize
 * reduces them. Ordering compares cross products, and equality tries cheap tests before
 * normalizing both operands in place.
 */
package y.geom.kernel;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BigRationalNT implements Comparable,NumberType {

  public static final BigRationalNT ONE =
      new BigRationalNT(BigIntegerNT.ONE);
  public static final BigRationalNT ZERO =
      new BigRationalNT(BigIntegerNT.ZERO);

	private static BigInteger two = BigInteger.valueOf(2);

	private BigIntegerNT numerator;
	private BigIntegerNT denominator;

  /**
   * Splits the IEEE 754 bits into a sign, an 11-bit exponent field and a 52-bit fraction, giving
   * the exact value sign*mantissa*2^exponent. Normal numbers get the implicit leading bit, while
   * subnormals (exponent field 0) shift the fraction left instead, so both cases share one bias.
   * Example: 0.5 has exponent field 1022 and mantissa 2^52, so the exponent becomes -53 and the
   * result is 2^52/2^53.
   */
  public BigRationalNT(double value) {
    long bits = Double.doubleToLongBits(value);

    int sign = ((bits >> 63) == 0) ? 1 : -1;
    int exponent = (int) ((bits >> 52) & 0x7ffL);

    long mantissa = (exponent == 0)
        ? (bits & 0xfffffffffffffL) << 1
        : (bits & 0xfffffffffffffL) | 0x10000000000000L;
    // 1075 is the bias 1023 plus the 52 fraction bits, which turns the mantissa into an integer.
    exponent = exponent - 1075;

    numerator = new BigIntegerNT(sign * mantissa);

    if (exponent == 0) {
      denominator = BigIntegerNT.ONE;
    }
    else if (exponent > 0) {
      numerator = (BigIntegerNT)
          numerator.multiply(new BigIntegerNT(two.pow(exponent)));
      denominator = BigIntegerNT.ONE;
    }
    else {
      // A negative exponent becomes a power-of-two denominator, left unreduced.
      BigInteger biPow = two.pow(-exponent);
      denominator = new BigIntegerNT(biPow);
    }
  }

  protected NumberType createNumberType(BigInteger bi) {
    return null;
  }

  public BigRationalNT(NumberType p, NumberType q) {
    assignChecked((BigIntegerNT)p, (BigIntegerNT)q);
  }
	/**
	 * A zero denominator throws IllegalArgumentException. Nothing is reduced, but a negative
	 * denominator hands its sign to the numerator: 2/4 is stored as given, -1/-2 as 1/2.
	 */
	public BigRationalNT(BigIntegerNT p,BigIntegerNT q){
    assignChecked(p,q);
	}
	public BigRationalNT(int p, int q) {
		this (new BigIntegerNT(p),new BigIntegerNT(q));
	}
	public BigRationalNT(int p){
		this (p,1);
	}
	public BigRationalNT(BigIntegerNT p){
		this (p, BigIntegerNT.ONE);
	}
  /**
   * Moving the sign to the numerator lets sign() and compare read the fraction's sign off the
   * numerator alone.
   */
  private void assignChecked(BigIntegerNT p,BigIntegerNT q){
    if (q.equals(BigIntegerNT.ZERO))
			throw new IllegalArgumentException("Denominator must be != 0");
    if (q.sign() < 0) {
      p = (BigIntegerNT) p.negate();
      q = (BigIntegerNT) q.negate();
    }
		numerator = p;
		denominator = q;
  }

  public NumberType getZero() {
    return ZERO;
  }

  public NumberType getOne() {
    return ONE;
  }

	public NumberType getDenominator(){
		return denominator;
	}

	public NumberType getNumerator(){
		return numerator;
	}

	public double toDouble() {
		BigDecimal p = new BigDecimal(numerator.value);
		BigDecimal q = new BigDecimal(denominator.value);
		// Divides to 400 digits after the decimal point, rounding away from zero, then converts.
		// For example, 1/3 becomes 0.33…334 before doubleValue.
		return p.divide(q,400,BigDecimal.ROUND_UP).doubleValue();
	}

	public float toFloat(){
    return (float) toDouble();
	}

	/**
	 * Because the denominator stays positive, the numerator's sign is the fraction's sign.
	 */
	public int sign(){
    if (numerator.equals(BigIntegerNT.ZERO)) return 0;
		return numerator.sign();
	}

  /**
   * Fractions carry no common factor to extract, so the unit is returned for any argument.
   */
  public NumberType gcd(NumberType not_used) {
    return ONE;
  }

  /**
   * The swap goes through the checking constructor, so inverting zero throws
   * IllegalArgumentException. A negative numerator's sign moves back up: -2/3 becomes 3/-2, which
   * is stored as -3/2.
   */
  public BigRationalNT inverse(){
    return new BigRationalNT(getDenominator(),getNumerator());
  }

  public BigRationalNT abs(){
    BigIntegerNT p = (BigIntegerNT) numerator.abs();
    BigIntegerNT q = (BigIntegerNT) denominator.abs();
    return new BigRationalNT(p,q);
  }

  public BigRationalNT sqr() {
    BigIntegerNT p = (BigIntegerNT) numerator.sqr();
    BigIntegerNT q = (BigIntegerNT) denominator.sqr();
    return new BigRationalNT(p,q);
  }

  /**
   * Uses a/b + c/d = (ad + cb)/(bd) without reducing, e.g. 1/2 + 1/3 = (3 + 2)/6 = 5/6, while 1/2
   * + 1/2 gives 4/4.
   */
  public NumberType add(NumberType rhs){
    BigRationalNT that = (BigRationalNT) rhs;
		NumberType p = numerator.multiply(that.getDenominator());
		NumberType q = that.getNumerator().multiply(getDenominator());
		return new BigRationalNT(p.add(q),
                             denominator.multiply(that.getDenominator()));
  }

  public NumberType subtract(NumberType rhs){
    BigRationalNT that = (BigRationalNT) rhs;
		NumberType p = numerator.multiply(that.getDenominator());
		NumberType q = that.getNumerator().multiply(getDenominator());
		return new BigRationalNT(p.subtract(q),
                             denominator.multiply(that.getDenominator()));
  }

	public NumberType multiply(NumberType rhs){
    BigRationalNT that = (BigRationalNT) rhs;
		return new BigRationalNT(numerator.multiply(that.getNumerator()),
                             denominator.multiply(that.getDenominator()));
	}

	/**
	 * Multiplies by the reciprocal. A zero divisor produces a zero denominator, which the
	 * constructor rejects with IllegalArgumentException, and a negative divisor's sign moves to
	 * the numerator.
	 */
	public NumberType divide(NumberType rhs){
    BigRationalNT that = (BigRationalNT) rhs;
		return new BigRationalNT(numerator.multiply(that.getDenominator()),
                             denominator.multiply(that.getNumerator()));
	}

  /**
   * h must divide both parts exactly, since BigIntegerNT division truncates; normalize passes
   * their gcd.
   */
  public void simplify(BigIntegerNT h){
		numerator = (BigIntegerNT) numerator.divide(h);
		denominator = (BigIntegerNT) denominator.divide(h);
	}

	/**
	 * Reduces in place by the non-negative gcd, e.g. -6/4 becomes -3/2. The zero check guards
	 * against dividing by zero.
	 */
	public void normalize(){
		BigIntegerNT h = (BigIntegerNT) numerator.gcd(denominator);

    if (h.equals(h.getZero())) return;

    simplify(h);
	}

	/**
	 * The denominator is reused unchanged, so it stays positive.
	 */
	public NumberType negate() {
    return new BigRationalNT(numerator.negate(),denominator);
	}

  public int compareTo(Object o) {
    return compare(this,(BigRationalNT)o);
  }

  public int compareTo(BigRationalNT rhs) {
    return compare(this,rhs);
	}

	public int compareTo(NumberType rhs) {
		return compare(this,(BigRationalNT)rhs);
	}

  public static int compare(Object o1,Object o2) {
    return compare((BigRationalNT) o1,(BigRationalNT) o2);
  }

  /**
   * Sign of n1*d2 - n2*d1, the numeric order since denominators are kept positive: 1/2 against 1/3
   * gives 3 - 2 = 1.
   */
  public static int compare(BigRationalNT rhs1,BigRationalNT rhs2) {
		return rhs1.getNumerator().multiply(rhs2.getDenominator() ).
			subtract( rhs2.getNumerator().multiply( rhs1.getDenominator() ) ).
			sign();
	}

	public boolean equals(Object o) {
		if ( this == o )
			return true;
		if ( !(o instanceof BigRationalNT) )
			return false;
    return equals(this,(BigRationalNT) o);
	}

  public boolean equals(BigRationalNT rhs) {
		if ( this == rhs )
			return true;
    return equals(this,rhs);
	}

  /**
   * Checks, in order: the same object, both zero with any denominators, identical parts, and
   * finally identical parts after normalizing both in place. That last step mutates both
   * arguments, so getNumerator and getDenominator can return reduced values afterwards. For
   * example, 2/4 equals 1/2 only once 2/4 has become 1/2.
   */
  public static boolean equals(BigRationalNT rhs1, BigRationalNT rhs2) {
    if ( rhs1 == rhs2 )
			return true;

    if ( rhs1.getNumerator().equals(BigIntegerNT.ZERO) &&
         rhs2.getNumerator().equals(BigIntegerNT.ZERO) )
      return true;

		if ( rhs1.getNumerator().equals( rhs2.getNumerator() ) &&
         rhs1.getDenominator().equals( rhs2.getDenominator() ) )
			return true;

    rhs1.normalize();
    rhs2.normalize();

    if ( rhs1.getNumerator().equals( rhs2.getNumerator() ) &&
         rhs1.getDenominator().equals( rhs2.getDenominator() ) )
      return true;

		return false;
  }

	public String toString() {
		return "[" + numerator.toString() + " / " +
      denominator.toString() + "]";
	}
}
