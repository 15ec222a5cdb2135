/*
 * Declares a bidirectional cursor: position tests, stepping, jumps to either end, size and current
 * item.
 */
package y.base;

/**
 * A cursor that walks over a sequence of objects in both directions.
 */
public interface YCursor {
  boolean ok();

  void next();

  void prev();

  void toFirst();

  void toLast();

  int size();

  Object current();
}
