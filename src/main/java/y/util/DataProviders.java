package y.util;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;

/**
 * The <code>DataProviders</code> class consists of static methods to create
 * simple data providers.
 */
public class DataProviders {

  /**
   * Uses the values of the given array to provide double values for edges
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the edges in the graph.
   */
  public static DataProvider createEdgeDataProvider(final double[] values)
  {
    // The other three arrays stay null, so only getDouble works on the result; getInt, getBool and
    // get would dereference null.
    return new EdgeDataProvider(values, null, null, null);
  }

  /**
   * Uses the values of the given array to provide int values for the edges
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the edges in the graph.
   */
  public static DataProvider createEdgeDataProvider(final int[] values)
  {
    // Only getInt works on the result; the other getters would dereference null.
    return new EdgeDataProvider(null, values, null, null);
  }

  /**
   * Uses the values of the given array to provide boolean values for the edges
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the edges in the graph.
   */
  public static DataProvider createEdgeDataProvider(final boolean[] values)
  {
    // Only getBool works on the result; the other getters would dereference null.
    return new EdgeDataProvider(null, null, values, null);
  }

  /**
   * Uses the values of the given array to provide object values for the edges
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the edges in the graph.
   */
  public static DataProvider createEdgeDataProvider(final Object[] values)
  {
    // Only get works on the result; the other getters would dereference null.
    return new EdgeDataProvider(null, null, null, values);
  }

  /**
   * Uses the values of the given array to provide values for the edges
   * of a graph. The indexes of the arrays are interpreted as
   * the indexes of the edges in the graph.
   */
  public static DataProvider createEdgeDataProvider(final double[] doubleValues, final int[] intValues, final boolean[] boolValues, final Object[] objectValues)
  {
    // An array may be null if its getter is never called.
    return new EdgeDataProvider(doubleValues, intValues, boolValues, objectValues);
  }

  /**
   * Uses the values of the given array to provide double values for the nodes
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the nodes in the graph.
   */
  public static DataProvider createNodeDataProvider(final double[] values)
  {
    // Only getDouble works on the result, as with the edge variant.
    return new NodeDataProvider(values, null, null, null);
  }

  /**
   * Uses the values of the given array to provide int values for the nodes
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the nodes in the graph.
   */
  public static DataProvider createNodeDataProvider(final int[] values)
  {
    return new NodeDataProvider(null, values, null, null);
  }

  /**
   * Uses the values of the given array to provide boolean values for the nodes
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the nodes in the graph.
   */
  public static DataProvider createNodeDataProvider(final boolean[] values)
  {
    return new NodeDataProvider(null, null, values, null);
  }

  /**
   * Uses the values of the given array to provide object values for the nodes
   * of a graph. The indexes of the array are interpreted as
   * the indexes of the nodes in the graph.
   */
  public static DataProvider createNodeDataProvider(final Object[] values)
  {
    return new NodeDataProvider(null, null, null, values);
  }

  /**
   * Uses the values of the given array to provide values for the nodes
   * of a graph. The indexes of the arrays are interpreted as
   * the indexes of the nodes in the graph.
   */
  public static DataProvider createNodeDataProvider(final double[] doubleValues, final int[] intValues, final boolean[] boolValues, final Object[] objectValues)
  {
    // An array may be null if its getter is never called.
    return new NodeDataProvider(doubleValues, intValues, boolValues, objectValues);
  }

  /**
   * Always returns a reference to the specified object, regardless of the key.
   */
  public static DataProvider createConstantDataProvider(final Object value)
  {
    // Only get is overridden; the other getters are those of DataProviderAdapter.
    return new ConstantDataProvider(value);
  }

  /**
   * Looks values up by node index. The arrays are held by reference, not copied, so later writes
   * to them show through. Each array must cover every index queried, e.g. length 10 for node index
   * 9.
   */
  static class NodeDataProvider implements DataProvider {
    double[] doubleValues;
    int[] intValues;
    boolean[] boolValues;
    Object[] objectValues;

    NodeDataProvider(final double[] doubleValues, final int[] intValues, final boolean[] boolValues, final Object[] objectValues) {
      this.doubleValues = doubleValues;
      this.intValues = intValues;
      this.boolValues = boolValues;
      this.objectValues = objectValues;
    }

    public double getDouble(final Object dataHolder) {
      // The key must be a Node; any other object fails the cast.
      return doubleValues[((Node) dataHolder).index()];
    }

    public int getInt(final Object dataHolder) {
      return intValues[((Node) dataHolder).index()];
    }

    public boolean getBool(final Object dataHolder) {
      return boolValues[((Node) dataHolder).index()];
    }

    public Object get(final Object dataHolder) {
      return objectValues[((Node) dataHolder).index()];
    }
  }

  static class ConstantDataProvider extends DataProviderAdapter {
    private Object value;

    ConstantDataProvider(final Object value) {
      this.value = value;
    }

    /**
     * Always returns a reference to the specified object.
     */
    public Object get(final Object dataHolder) {
      return value;
    }
 }

  /**
   * Looks values up by edge index. The arrays are held by reference, not copied, so later writes
   * to them show through. Each array must cover every index queried, e.g. length 5 for edge index
   * 4.
   */
  static class EdgeDataProvider implements DataProvider {
    double[] doubleValues;
    int[] intValues;
    boolean[] boolValues;
    Object[] objectValues;

    EdgeDataProvider(final double[] doubleValues, final int[]intValues, final boolean[] boolValues, final Object[] objectValues) {
      this.doubleValues = doubleValues;
      this.intValues = intValues;
      this.boolValues = boolValues;
      this.objectValues = objectValues;
    }

    public double getDouble(final Object dataHolder) {
      // The key must be an Edge; a Node key fails the cast.
      return doubleValues[((Edge) dataHolder).index()];
    }

    public int getInt(final Object dataHolder) {
      return intValues[((Edge) dataHolder).index()];
    }

    public boolean getBool(final Object dataHolder) {
      return boolValues[((Edge) dataHolder).index()];
    }

    public Object get(final Object dataHolder) {
      return objectValues[((Edge) dataHolder).index()];
    }
  }
}
