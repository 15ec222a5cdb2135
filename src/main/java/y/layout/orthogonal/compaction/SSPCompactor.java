/*
 * Processes the min-dist graph in topological order: pending counts the predecessors not yet
 * handled, and a node is queued once all of them have fixed its location. Each edge raises its
 * target to the source location plus its minimum distance, so every target ends at its longest
 * path length. Example: a to b with 2, b to c with 3 and a to c with 1 give c the location 5.
 */
package y.layout.orthogonal.compaction;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Assigns each segment of a constraint graph its smallest location that satisfies all minimum
 * distances: the length of the longest path to it in the min-dist graph (single source paths from
 * the segments without predecessors, which get location 0).
 */
public class SSPCompactor {

  public void compact(ConstraintGraph g) {
    Graph dg = g.getMinDistGraph();
    int[] pending = new int[dg.nodeCount()];
    int[] location = new int[dg.nodeCount()];
    NodeList queue = new NodeList();
    for (NodeCursor nc = dg.nodes(); nc.ok(); nc.next()) {
      pending[nc.node().index()] = nc.node().inDegree();
      if (pending[nc.node().index()] == 0) {
        queue.add(nc.node());
      }
    }
    int done = 0;
    while (!queue.isEmpty()) {
      Node v = queue.popNode();
      done++;
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.target();
        int l = location[v.index()] + (int) g.getMinDist(e);
        if (l > location[w.index()]) {
          location[w.index()] = l;
        }
        if (--pending[w.index()] == 0) {
          queue.add(w);
        }
      }
    }
    // Nodes on a cycle never reach zero pending predecessors; the exception is then thrown before
    // any segment location is changed.
    if (done < dg.nodeCount()) {
      throw new RuntimeException("SSPCompactor: cyclic minimum distances");
    }
    for (NodeCursor nc = dg.nodes(); nc.ok(); nc.next()) {
      g.minDistSegment(nc.node()).setLocation(location[nc.node().index()]);
    }
  }
}
