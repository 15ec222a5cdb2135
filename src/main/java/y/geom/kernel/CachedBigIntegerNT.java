/*
 * Wraps an arbitrary-precision integer and, when it fits strictly inside the long range, also
 * keeps that long and its bit length. Add, subtract, multiply and compare use primitive arithmetic
 * when the bit lengths rule out overflow, and otherwise use the BigInteger. Every operation casts
 * its argument to this class and returns a new or shared instance, without changing either
 * operand.
 */
package y.geom.kernel;

import java.math.BigInteger;

public class CachedBigIntegerNT implements NumberType {
  private static final BigInteger maxLong =
      BigInteger.valueOf(Long.MAX_VALUE);
  private static final BigInteger minLong =
      BigInteger.valueOf(Long.MIN_VALUE);
  
  /**
   * Bit-length bound for the fast paths. Operands below 2^60 add or subtract within a long, and
   * factors whose bit lengths sum below 62 multiply to less than 2^61.
   */
  private static final int maxCachedLog = 62;

  public static final CachedBigIntegerNT ONE = new CachedBigIntegerNT(1);
  public static final CachedBigIntegerNT ZERO = new CachedBigIntegerNT(0);

  protected boolean cached = false;
  protected long cache;
  /**
   * Number of significant bits of |cache|, 0 for zero; e.g. 5 (binary 101) gives 3.
   */
  protected int log;  
  protected BigInteger value;

  public CachedBigIntegerNT(long long_value){
    value = BigInteger.valueOf(long_value);
    cached = true;
    cache = long_value;
    log = 0;
    // For Long.MIN_VALUE, Math.abs stays negative. The unsigned shift still ends after 64 steps,
    // giving log 64, which keeps that value off every fast path.
    long x = Math.abs(cache);
    while (x != 0) {
      x >>>= 1;
      log++;
    }
  }

  public CachedBigIntegerNT(BigInteger value){
    this.value = value;
    // Only values strictly between Long.MIN_VALUE and Long.MAX_VALUE are cached, so Math.abs below
    // never meets Long.MIN_VALUE and the signed shift reaches zero. Uncached values keep cached
    // false and never take a fast path.
    if ((this.value.compareTo(maxLong) < 0) &&
        (this.value.compareTo(minLong) > 0)) {
      cached = true;
      cache = this.value.longValue();
      log = 0;
      long x = Math.abs(cache);
      while (x != 0) {
        x >>= 1;
        log++;
      }
    }
  }

  public NumberType getZero() {
    return ZERO;
  }

  public NumberType getOne() {
    return ONE;
  }

  public NumberType add(NumberType rhs){
    CachedBigIntegerNT that = (CachedBigIntegerNT) rhs;
    // With both logs at most 60, the long sum cannot overflow; e.g. 3 + 4 has logs 2 and 3 and
    // takes the long path.
    if (cached && that.cached && ((log + 1 < maxCachedLog)
        && (that.log + 1) < maxCachedLog))
      return new CachedBigIntegerNT(cache + that.cache);    
    else
      return new CachedBigIntegerNT(value.add(that.value));
  }

  public NumberType subtract(NumberType rhs){
    CachedBigIntegerNT that = (CachedBigIntegerNT) rhs;
    if (cached && that.cached && ((log + 1 < maxCachedLog)
        && (that.log + 1) < maxCachedLog))
      return new CachedBigIntegerNT(cache - that.cache);    
    else
      return new CachedBigIntegerNT(value.subtract(that.value));
  }

  public NumberType multiply(NumberType rhs){
    CachedBigIntegerNT that = (CachedBigIntegerNT) rhs;
    // Bit lengths 30 and 31 sum to 61, so their product stays on the long path.
    if (cached && that.cached && (log + that.log < maxCachedLog)) {
      // A unit factor returns the other operand itself rather than a new instance.
      if (cache == 1) return that;
      if (that.cache == 1) return this;
      else return new CachedBigIntegerNT(cache * that.cache);
    }
    else
      return new CachedBigIntegerNT(value.multiply(that.value));
  }

  /**
   * Division, squaring, gcd and negation always go through BigInteger, and the constructor then
   * rebuilds the cache.
   */
  public NumberType divide(NumberType rhs){
    CachedBigIntegerNT that = (CachedBigIntegerNT) rhs;
    return new CachedBigIntegerNT(value.divide(that.value));
  }

  public NumberType sqr() {
    return new CachedBigIntegerNT(value.multiply(value));
  }

  public NumberType gcd(NumberType rhs) {
    CachedBigIntegerNT that = (CachedBigIntegerNT) rhs;
    return new CachedBigIntegerNT(value.gcd(that.value));
  }

  public int sign(){
    return value.signum();
  }

  public NumberType abs () {
    // A non-negative value is returned as is.
    if (compareTo(ZERO) >= 0) return this;
    if (cached) return new CachedBigIntegerNT(Math.abs(cache));
    else return new CachedBigIntegerNT(value.abs());
  }

  public NumberType negate () {
    return new CachedBigIntegerNT(value.negate());
  }

  public int compareTo (NumberType rhs) {
    CachedBigIntegerNT that = (CachedBigIntegerNT) rhs;
    // Under the bound the long difference cannot overflow, so its sign orders the values.
    if (cached && that.cached && ((log + 1 < maxCachedLog)
        && (that.log + 1) < maxCachedLog))
      return ((cache - that.cache) == 0)
             ? 0
             : ((cache - that.cache) < 0) ? -1 : 1;
    else
      return value.compareTo(that.value);
  }

  public double toDouble() {
    return (cached) ? (double) cache : value.doubleValue();
  }

  public float toFloat(){
    return (cached) ? (float) cache : value.floatValue();
  }

  public int toInt(){
    return (cached) ? (int) cache : value.intValue();
  }

  /**
   * Two cached values compare as longs, since the cache holds the same number as the BigInteger.
   */
  public boolean equals(Object o) {

    if ( o == this ) return true;
    if ( !(o instanceof CachedBigIntegerNT) ) return false;

    CachedBigIntegerNT t = (CachedBigIntegerNT) o;
    if (cached && t.cached)
      return (cache == t.cache);
    else
      return value.equals(t.value);
  }

  public String toString() {
    return (cached) ? Long.toString(cache) : value.toString();
  }
}
