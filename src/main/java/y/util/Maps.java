/*
 * Wraps caller-supplied arrays or a java.util.Map so they can be used as NodeMap or EdgeMap
 * instances. Index-based maps read and write the slot at the key's index() in whichever typed
 * array was passed, and they keep the caller's arrays by reference, so writes show up in those
 * arrays. Map-backed maps box primitives on write and unbox on read, falling back to defaults for
 * missing or mistyped entries.
 */
package y.util;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;

/**
 * Contains static factory methods to instantiate all kinds of (simple)
 * <code>NodeMap</code>s and <code>EdgeMap</code>s.
 */
public class Maps {

  /**
   * Only the double array is set; get, getInt, getBool and their setters on the result throw
   * NullPointerException because those arrays are null.
   */
  public static NodeMap createIndexNodeMap(double[] nodeMapData) {
    return new IndexNodeMap(nodeMapData, null, null, null);
  }
  
  public static NodeMap createIndexNodeMap(int[] nodeMapData) {
    return new IndexNodeMap(null, nodeMapData, null, null);
  }
  
  public static NodeMap createIndexNodeMap(boolean[] nodeMapData) {
    return new IndexNodeMap(null, null, nodeMapData, null);
  }

  public static NodeMap createIndexNodeMap(Object[] nodeMapData) {
    return new IndexNodeMap(null, null, null, nodeMapData);
  }
  
  /**
   * Any argument may be null, which leaves only the accessors for the non-null arrays usable. Each
   * array must be longer than the largest node index used, e.g. a node with index 4 needs length
   * 5, otherwise ArrayIndexOutOfBoundsException follows.
   */
  public static NodeMap createIndexNodeMap(
    double[] nodeMapDoubleData,
    int[] nodeMapIntData,
    boolean[] nodeMapBoolData,
    Object[] nodeMapData)
  {
    return new IndexNodeMap(
      nodeMapDoubleData,
      nodeMapIntData,
      nodeMapBoolData,
      nodeMapData);
  }

  public static EdgeMap createIndexEdgeMap(double[] edgeMapData) {
    return new IndexEdgeMap(edgeMapData, null, null, null);
  }
  
  public static EdgeMap createIndexEdgeMap(int[] edgeMapData) {
    return new IndexEdgeMap(null, edgeMapData, null, null);
  }
  
  public static EdgeMap createIndexEdgeMap(boolean[] edgeMapData) {
    return new IndexEdgeMap(null, null, edgeMapData, null);
  }

  public static EdgeMap createIndexEdgeMap(Object[] edgeMapData) {
    return new IndexEdgeMap(null, null, null, edgeMapData);
  }

  public static EdgeMap createIndexEdgeMap(
      double[] edgeMapDoubleData,
      int[] edgeMapIntData,
      boolean[] edgeMapBoolData,
      Object[] edgeMapData)
  {
    return new IndexEdgeMap(
      edgeMapDoubleData, 
      edgeMapIntData,
      edgeMapBoolData,
      edgeMapData);
  }

  /**
   * A fresh HashMap accepts any key and does not depend on indices, so entries stay valid whatever
   * the index values are.
   */
  public static NodeMap createHashedNodeMap() {
    return new MapBackedMap (new HashMap());
  }

  /**
   * The given map is used directly, so entries added through the map or through the NodeMap are
   * visible from both.
   */
  public static NodeMap createNodeMap(Map map) {
    return new MapBackedMap(map);
  }

  public static EdgeMap createHashedEdgeMap() {
    return new MapBackedMap (new HashMap());
  }

  public static EdgeMap createEdgeMap (Map map) {
    return new MapBackedMap(map);
  }

  /**
   * Implements both interfaces so the node and edge factories can share one class.
   */
  private static class MapBackedMap implements NodeMap, EdgeMap {
    private Map map;

    MapBackedMap(Map map) {
      this.map = map;
    }
    
    public void set(Object key, Object value) {
      map.put(key, value);
    }

    public void setInt(Object key, int value) {
      map.put(key, new Integer(value));
    }

    public void setDouble(Object key, double value) {
      map.put(key, new Double(value));
    }

    public void setBool(Object key, boolean value) {
      map.put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public Object get(Object key) {
      return map.get(key);
    }

    public int getInt(Object key) {
      Object n = map.get(key);
      // Absent keys and non-Integer values read as 0, e.g. after setDouble(k, 2.5), getInt(k)
      // returns 0, not 2.
      return n instanceof Integer ? ((Integer)n).intValue() : 0;
    }

    public double getDouble(Object key) {
      Object n = map.get(key);
      // Likewise an Integer stored by setInt reads as 0.0 here, since only Double values are
      // unboxed.
      return n instanceof Double ? ((Double)n).doubleValue() : 0;
    }

    public boolean getBool(Object key) {
      // setBool stores only the canonical Boolean constants, so the identity test matches them;
      // absent keys read as false.
      return map.get(key) == Boolean.TRUE;
    }

  }
  
  /**
   * Keys are cast to Node, so any other key type throws ClassCastException.
   */
  final static class IndexNodeMap implements NodeMap {
    double[] doubles;
    int[] ints;
    boolean[] bools;
    Object[] objects;

    IndexNodeMap(double[] d, int[] i, boolean[] b, Object[] o) {
      doubles = d;
      ints = i;
      bools = b;
      objects = o;
    }

    /**
     * The node's index() selects the array slot, so keys of equal index share a value.
     */
    public Object get(Object key) {
      return objects[((Node)key).index()];
    }

    public double getDouble(Object key) {
      return doubles[((Node)key).index()];
    }

    public int getInt(Object key) {
      return ints[((Node)key).index()];
    }

    public boolean getBool(Object key) {
      return bools[((Node)key).index()];
    }

    public void set(Object key, Object value) {
      objects[((Node)key).index()] = value;
    }
    
    public void setDouble(Object key, double value) {
      doubles[((Node)key).index()] = value;
    }

    public void setInt(Object key, int value) {
      ints[((Node)key).index()] = value;
    }

    public void setBool(Object key, boolean value) {
      bools[((Node)key).index()] = value;
    }
  }
  
  /**
   * Same layout as IndexNodeMap, but keys are cast to Edge and indexed by the edge's index().
   */
  private static final class IndexEdgeMap implements EdgeMap {

    double[] doubles;
    int[] ints;
    boolean[] bools;
    Object[] objects;

    IndexEdgeMap(double[] d, int[] i, boolean[] b, Object[] o) {
      doubles = d;
      ints = i;
      bools = b;
      objects = o;
    }

    public Object get(Object key) {
      return objects[((Edge)key).index()];
    }

    public double getDouble(Object key) {
      return doubles[((Edge)key).index()];
    }

    public int getInt(Object key) {
      return ints[((Edge)key).index()];
    }

    public boolean getBool(Object key) {
      return bools[((Edge)key).index()];
    }

    public void set(Object key, Object value) {
      objects[((Edge)key).index()] = value;
    }
    
    public void setDouble(Object key, double value) {
      doubles[((Edge)key).index()] = value;
    }

    public void setInt(Object key, int value) {
      ints[((Edge)key).index()] = value;
    }

    public void setBool(Object key, boolean value) {
      bools[((Edge)key).index()] = value;
    }
  }

}
