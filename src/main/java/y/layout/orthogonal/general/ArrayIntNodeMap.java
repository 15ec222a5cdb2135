/*
 * Stores one int per node in an array indexed by Node.index(), so every node's index must be below
 * the array length; the array-taking constructor keeps the caller's array itself.
 */
package y.layout.orthogonal.general;

import y.base.Graph;
import y.base.Node;
import y.util.NodeMapAdapter;

/**
 * Helper class that implements a NodeMap using an array of ints.
 */
public class ArrayIntNodeMap extends NodeMapAdapter {

  int[] intNodeValues;

  public ArrayIntNodeMap(Graph graph) {
    intNodeValues = new int[graph.nodeCount()];
  }

  public ArrayIntNodeMap(int[] intNodeValues) {
    this.intNodeValues = intNodeValues;
  }

  public void setInt(Object n, int d) {
    intNodeValues[((Node)n).index()] = d;
  }

  public int getInt(Object n) {
    return (intNodeValues[((Node)n).index()]);
  }
}
