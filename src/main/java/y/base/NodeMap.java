/*
 * Extends read access with typed setters that bind a value to a node key.
 */
package y.base;

/**
 * Binds values to the nodes of a graph.
 */
public interface NodeMap extends DataProvider {
  void set(Object key, Object value);

  void setInt(Object key, int value);

  void setDouble(Object key, double value);

  void setBool(Object key, boolean value);
}
