/*
 * No-op EdgeMap to extend: writes are dropped, and every read a subclass does not override returns
 * the type's default. Unlike DataProviderAdapter, unsupported access is silent.
 */
package y.util;

import y.base.EdgeMap;

/**
 * A edge map whose methods are to be overridden. Those that are not do nothing and read null,
 * 0, 0.0 or false.
 */
public class EdgeMapAdapter implements EdgeMap {
  public void set(Object key, Object value) {
  }

  public Object get(Object key) {
    return null;
  }

  public void setInt(Object key, int value) {
  }

  public int getInt(Object key) {
    return 0;
  }

  public void setDouble(Object key, double value) {
  }

  public double getDouble(Object key) {
    return 0;
  }

  public void setBool(Object key, boolean value) {
  }

  public boolean getBool(Object key) {
    return false;
  }
}
