package y.layout.orthogonal.general;

import y.base.Edge;
import y.base.Graph;
import y.util.EdgeMapAdapter;

/**
 * Helper class that implements an EdgeMap using an Object array.
 */
public class ArrayEdgeMap extends EdgeMapAdapter {

  /**
   * Sized once to the edge count at construction, so an edge whose index is at or past that count
   * makes set and get throw.
   */
  Object[] edgeValues;

  public ArrayEdgeMap(Graph graph) {
    edgeValues = new Object[graph.edgeCount()];
  }

  public void set(Object e, Object d) {
    edgeValues[((Edge)e).index()] = d;
  }

  public Object get(Object e) {
    return (edgeValues[((Edge)e).index()]);
  }

}
