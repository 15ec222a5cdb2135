package y.layout.planar;

/**
 * Associates arbitrary values with the faces of a planar embedding.
 */
public interface FaceMap {
  /** Returns the value bound to the face, or null. */
  Object get(Object face);

  /** Binds the value to the face. */
  void set(Object face, Object value);
}
