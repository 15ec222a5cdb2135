/*
 * Adds point and polygon creation to HomComputeKernel and binds each object to this kernel;
 * two-coordinate points get w one and polygons are open.
 */
package y.geom.kernel;

public class HomKernel extends HomComputeKernel implements Kernel {
  public Object createPoint(double x,double y) {
    return null; // not supported by this kernel
  }

  public Object createPoint(NumberType x,NumberType y) {
    return new HomPoint(x,y,this);
  }

  public Object createPoint(NumberType x,NumberType y,NumberType w) {
    return new HomPoint(x,y,w,this);
  }

  public Object createPolygon(Object[] points) {
    return new HomPolygon(points,false,this);
  }
}
