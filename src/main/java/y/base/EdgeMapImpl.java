package y.base;

/**
 * Each map owns slot index of every item's data array. Unset slots read as null, false, 0 or 0.0.
 */
final class EdgeMapImpl implements EdgeMap {
  int index;
  String name;
  boolean disposed = false;
  MapManager owner;

  // package visible constructor ;)
  EdgeMapImpl(int index, String name, MapManager owner) {
    this.index = index;
    this.name = name;
    this.owner = owner;
  }

  public void set(Object o, Object value) {
    // A short array, for instance on an item absent from the chain when growItems ran, is widened
    // to owner.capacity and the write repeated. This terminates only while index < owner.capacity.
    try {
      ((ChainItem) o).data[index] = value;
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the set method again ...
      set(o, value);
    }
  }

  public Object get(Object o) {
    try {
      // Even a read widens a short array.
      return ((ChainItem) o).data[index];
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the get method again ...
      return get(o);
    }
  }

  public void setBool(Object o, boolean value) {
    try {
      ((ChainItem) o).data[index] = (value ? Boolean.TRUE : Boolean.FALSE);
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the set method again ...
      setBool(o, value);
    }
  }

  public boolean getBool(Object o) {
    try {
      Object ret = ((ChainItem) o).data[index];
      // A slot set through a different typed setter throws ClassCastException on this cast.
      return (ret == null) ? false : ((Boolean) ret).booleanValue();
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the get method again ...
      return getBool(o);
    }
  }

  public void setInt(Object o, int value) {
    try {
      ((ChainItem) o).data[index] = new Integer(value);
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the set method again ...
      setInt(o, value);
    }
  }

  public int getInt(Object o) {
    try {
      Object ret = ((ChainItem) o).data[index];
      return (ret == null) ? 0 : ((Integer) ret).intValue(); // @unboxing
                                                              // Integer
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the get method again ...
      return getInt(o);
    }
  }

  public void setDouble(Object o, double value) {
    try {
      ((ChainItem) o).data[index] = new Double(value);
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the set method again ...
      setDouble(o, value);
    }
  }

  public double getDouble(Object o) {
    try {
      Object ret = ((ChainItem) o).data[index];
      return ((ret == null) ? 0.0d : ((Double) ret).doubleValue()); // @unboxing
                                                                    // Double
    } catch (IndexOutOfBoundsException ioob) {
      // dynamically grow
      ChainItem n = (ChainItem) o;
      owner.growItem(n, n.data.length, owner.capacity);

      // fall into the get method again ...
      return getDouble(o);
    }
  }

  public String toString() {
    return this.getClass() + " : " + name + " : " + index;
  }

  public boolean isDisposed() {
    return disposed;
  }

  public void dispose() {
    // Marks only; MapManager.disposeEdgeMap frees the index.
    disposed = true;
  }
}
