/*
 * A compute kernel that also creates its own points and polygons, returned as Object.
 */
package y.geom.kernel;

public interface Kernel extends ComputeKernel {

  Object createPoint(double x, double y);
  Object createPoint(NumberType x, NumberType y);
  Object createPoint(NumberType x, NumberType y, NumberType w);
  Object createPolygon(Object[] boundary);

}
