package y.layout.planar;

import y.base.YCursor;

/**
 * A cursor over the faces of a planar embedding.
 */
public interface FaceCursor extends YCursor {
  /** Returns the face at the current cursor position. */
  Face face();
}
