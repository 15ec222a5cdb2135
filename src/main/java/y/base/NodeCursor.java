/*
 * Adds node access and wrap-around stepping to the bidirectional cursor contract.
 */
package y.base;

/**
 * A cursor over nodes.
 */
public interface NodeCursor extends YCursor {
  Node node();

  void cyclicNext();

  void cyclicPrev();
}
