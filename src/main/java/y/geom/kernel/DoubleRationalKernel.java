/*
 * Creates homogeneous points from double coordinates and decides orientation with a floating-point
 * filter when useOrientationFilter is set. When the filter's error bound cannot settle the sign,
 * it defers to exactOrientation.
 */
package y.geom.kernel;

public class DoubleRationalKernel extends HomKernel {
  public Object createPoint(double x, double y) {
    return createPoint(new DoubleNT(x), new DoubleNT(y));
  }

  public int orientation(Object p1, Object p2, Object p3) {
    if (useOrientationFilter) {
      HomPoint ap1 = (HomPoint) p1;
      HomPoint ap2 = (HomPoint) p2;
      HomPoint ap3 = (HomPoint) p3;

      // A shared static counter of orientations the filter decides.
      HomComputeKernel.filteredOrientations++;
      double x1 = ap1.getDoubleX(), y1 = ap1.getDoubleY(), w1 = ap1.getDoubleW();
      double x2 = ap2.getDoubleX(), y2 = ap2.getDoubleY(), w2 = ap2.getDoubleW();
      double x3 = ap3.getDoubleX(), y3 = ap3.getDoubleY(), w3 = ap3.getDoubleW();

      double a = y1 * w2, b = y2 * w1,
          c = x1 * w3, d = x3 * w1,
          e = x1 * w2, f = x2 * w1,
          g = y1 * w3, i = y3 * w1;
      // Evaluates the orientation determinant in homogeneous form. Each difference
      // cross-multiplies by weights, so the result equals the Cartesian cross product of (p2 - p1)
      // and (p3 - p1) scaled by w1²·w2·w3.
      double result = (e - f) * (g - i) - (a - b) * (c - d);
      // Bounds the rounding error from the magnitudes of the eight products, with a factor of 40
      // times eps0. Only results beyond ±maxProd are returned directly.
      double maxProd = 40 * ((Math.abs(a) + Math.abs(b)) *
                             (Math.abs(c) + Math.abs(d)) +
                             (Math.abs(e) + Math.abs(f)) *
                             (Math.abs(g) + Math.abs(i))) *
                       HomComputeKernel.eps0;

      if (result > maxProd) return 1;
      if (result < -maxProd) return -1;

      // A result inside the bound falls back to the exact test.
      // The filter count is undone before falling back.
      HomComputeKernel.filteredOrientations--;
    }
    return exactOrientation(p1, p2, p3);
  }
}
