/*
 * Wraps a Java int as a NumberType with plain int arithmetic, so results wrap on overflow like
 * ordinary ints. Each operation casts its argument to IntNT and returns a new instance, leaving
 * the receiver unchanged; passing another NumberType raises ClassCastException.
 */
package y.geom.kernel;

public class IntNT implements NumberType {

  public final static IntNT ONE = new IntNT(1);
  public final static IntNT ZERO = new IntNT(0);

  private int value;

  public IntNT(int value) {
    this.value = value;
  }

  public NumberType getZero() {
    return ZERO;
  }

  public NumberType getOne() {
    return ONE;
  }

  public NumberType add(NumberType other) {
    IntNT o = (IntNT)other;
    return new IntNT(this.value + o.toInt());
  }

  public NumberType subtract(NumberType other) {
    IntNT o = (IntNT)other;
    return new IntNT(this.value - o.toInt());
  }

  public NumberType multiply(NumberType other) {
    IntNT o = (IntNT)other;
    return new IntNT(this.value * o.toInt());
  }

  public NumberType divide(NumberType other) {
    IntNT o = (IntNT)other;
    // Java integer division truncates toward zero, so 7/2 gives 3 and -7/2 gives -3; a zero
    // divisor throws ArithmeticException.
    return new IntNT(this.value / o.toInt());
  }

  public NumberType gcd(NumberType other) {
    IntNT o = (IntNT)other;
    // Euclid's algorithm starts with the larger value as a: gcd(12, 18) runs 18,12 then 12,6 then
    // 6,0 and returns 6.
    int a = this.value > o.toInt() ? this.value : o.toInt();
    int b = this.value > o.toInt() ? o.toInt() : this.value;
    while (b != 0) {
      int t = a % b;
      a = b;
      b = t;
    }
    return new IntNT(Math.abs(a));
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
    return new IntNT(this.value < 0 ? -this.value : this.value);
  }

  public NumberType negate() {
    return new IntNT(-this.value);
  }

  public int compareTo(NumberType other) {
    IntNT o = (IntNT)other;
    int x = this.value - o.toInt();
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
    return this.value;
  }

  public long toLong() {
    return this.value;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    IntNT o = (IntNT)obj;
    return o.toLong() == this.value;
  }

  public String toString() {
    return "" + this.value;
  }

}
