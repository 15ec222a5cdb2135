/*
 * Lets a subclass answer only the typed reads it supports; a read of any other type fails at once
 * instead of returning a default value.
 */
package y.util;

import y.base.DataProvider;

/**
 * A data provider whose getters are to be overridden; those that are not throw
 * UnsupportedOperationException.
 */
public class DataProviderAdapter implements DataProvider {
  public Object get(Object dataHolder) {
    throw new UnsupportedOperationException();
  }

  public int getInt(Object dataHolder) {
    throw new UnsupportedOperationException();
  }

  public double getDouble(Object dataHolder) {
    throw new UnsupportedOperationException();
  }

  public boolean getBool(Object dataHolder) {
    throw new UnsupportedOperationException();
  }
}
