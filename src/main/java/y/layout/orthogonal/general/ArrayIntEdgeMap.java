/*
 * Stores one int per edge in an array indexed by Edge.index(), so every edge's index must be below
 * the array length; the array-taking constructor keeps the caller's array itself.
 */
package y.layout.orthogonal.general;

import y.base.Edge;
import y.base.Graph;
import y.util.EdgeMapAdapter;

/**
 * Helper class that implements an EdgeMap using an array of ints.
 */
public class ArrayIntEdgeMap extends EdgeMapAdapter {

  int[] intEdgeValues;

  public ArrayIntEdgeMap(Graph graph) {
    intEdgeValues = new int[graph.edgeCount()];
  }

  public ArrayIntEdgeMap(int[] intEdgeValues) {
    this.intEdgeValues = intEdgeValues;
  }

  public void setInt(Object e, int d) {
    intEdgeValues[((Edge)e).index()] = d;
  }

  public int getInt(Object e) {
    return (intEdgeValues[((Edge)e).index()]);
  }

}
