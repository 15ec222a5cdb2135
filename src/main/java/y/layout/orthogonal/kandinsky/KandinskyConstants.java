package y.layout.orthogonal.kandinsky;

/**
 * Codes for the options of the Kandinsky layout framework.
 */
public interface KandinskyConstants {
  /** Node model: vertices keep their size. */
  short NODEMODEL_PRESCRIBED_SIZE = 0;
  /** Node model: vertices are drawn as points. */
  short NODEMODEL_POINT = 1;
  /** Compaction algorithm: network simplex. */
  short COMPACTION_SIMPLEX = 0;
}
