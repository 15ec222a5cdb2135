package y.layout.orthogonal.compaction;

import y.layout.orthogonal.general.QuasiOrthogonalShape;

/**
 * Compacts an orthogonal shape in two dimensions.
 */
public interface CompactionAlgorithm {

  /**
   * Compacts the orthogonal shape using the given constraint graphs.
   */
  public void compact(QuasiOrthogonalShape shape, ConstraintGraph xGraph, ConstraintGraph yGraph);

}
