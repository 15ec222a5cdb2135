/*
 * Read-only lookups keyed by any data holder, typed by the getter chosen.
 */
package y.base;

/**
 * Gives access to data bound to data holders such as nodes and edges.
 */
public interface DataProvider {
  Object get(Object dataHolder);

  int getInt(Object dataHolder);

  double getDouble(Object dataHolder);

  boolean getBool(Object dataHolder);
}
