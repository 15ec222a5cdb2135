/*
 * Edge cursors whose cyclic steps wrap around at the list ends.
 */
package y.base;

/**
 * A cursor over edges.
 */
public interface EdgeCursor extends YCursor {
  Edge edge();

  void cyclicNext();

  void cyclicPrev();
}
