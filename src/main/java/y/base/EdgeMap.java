/*
 * Adds typed writes, keyed by edge, to the reads of DataProvider.
 */
package y.base;

/**
 * Binds values to the edges of a graph.
 */
public interface EdgeMap extends DataProvider {
  void set(Object key, Object value);

  void setInt(Object key, int value);

  void setDouble(Object key, double value);

  void setBool(Object key, boolean value);
}
