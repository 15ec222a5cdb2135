package y.geom.kernel;

/**
 * <p>
 * A polygon whose points are represented in homogeneous coordinates.
 * </p>
 */
public class HomPolygon extends GenericPolygon {
  /**
   * Creates a new homogeneous polygon using the specified points.
   * @see HomPoint
   */
  public HomPolygon(final Object[] points, final boolean closed, final ComputeKernel computeKernel) {
    super(points,closed,computeKernel);
  }

  /**
   * Binds to the shared default kernel and creates an open polygon.
   */
  public HomPolygon(Object[] points) {
    super(points,false,HomComputeKernel.getDefaultKernel());
  }

  /**
   * Binds to the shared default kernel of HomComputeKernel.
   */
  public HomPolygon(Object[] points,boolean closed) {
    super(points,closed,HomComputeKernel.getDefaultKernel());
  }
}
