/*
 * Wraps a Java long as a NumberType with plain long arithmetic, so results wrap on overflow. Each
 * operation casts its argument to LongNT and returns a new instance without changing the receiver;
 * passing another NumberType raises ClassCastException.
 */
package y.geom.kernel;

public class LongNT implements NumberType {

  public final static LongNT ONE = new LongNT(1);
  public final static LongNT ZERO = new LongNT(0);

  private long value;

  public LongNT(long value) {
    this.value = value;
  }

  public NumberType getZero() {
    return ZERO;
  }

  public NumberType getOne() {
    return ONE;
  }

  public NumberType add(NumberType other) {
    LongNT o = (LongNT)other;
    return new LongNT(this.value + o.toLong());
  }

  public NumberType subtract(NumberType other) {
    LongNT o = (LongNT)other;
    return new LongNT(this.value - o.toLong());
  }

  public NumberType multiply(NumberType other) {
    LongNT o = (LongNT)other;
    return new LongNT(this.value * o.toLong());
  }

  public NumberType divide(NumberType other) {
    LongNT o = (LongNT)other;
    // Truncates toward zero, so -7/2 gives -3; a zero divisor throws ArithmeticException.
    return new LongNT(this.value / o.toLong());
  }

  public NumberType gcd(NumberType other) {
    LongNT o = (LongNT)other;
    // Euclid's algorithm seeded with the larger value; gcd(12, 18) ends at 6.
    long a = this.value > o.toLong() ? this.value : o.toLong();
    long b = this.value > o.toLong() ? o.toLong() : this.value;
    while (b != 0) {
      long t = a % b;
      a = b;
      b = t;
    }
    return new LongNT(Math.abs(a));
  }

  public int sign() {
    if (this.value < 0) {
      return -1;
    } else if (this.value > 0) {
      return +1;
    } else {
      return 0;
    }
  }

  public NumberType abs() {
    return new LongNT(this.value < 0 ? -this.value : this.value);
  }

  public NumberType negate() {
    return new LongNT(-this.value);
  }

  public int compareTo(NumberType other) {
    LongNT o = (LongNT)other;
    long x = this.value - o.toLong();
    if (x < 0) {
      return -1;
    } else if (x > 0) {
      return +1;
    } else {
      return 0;
    }
  }

  public double toDouble() {
    return this.value;
  }

  public float toFloat() {
    return this.value;
  }

  public int toInt() {
    // The narrowing cast keeps only the low 32 bits, so values outside the int range change.
    return (int)this.value;
  }

  public long toLong() {
    return this.value;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    LongNT o = (LongNT)obj;
    return o.toLong() == this.value;
  }

  public String toString() {
    return "" + this.value;
  }

}
