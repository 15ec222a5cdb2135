package y.base;

/**
 * A cursor over the items of a {@link CellChain}, usable as node or edge cursor.
 */
interface YCursor2 extends NodeCursor, EdgeCursor {
}
