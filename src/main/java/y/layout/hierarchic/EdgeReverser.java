/*
 * Reverses edges in place so a layered drawing can point downwards, and returns the reversed
 * edges. One helper compares the layer indices of both ends. The other runs a depth first search
 * with an explicit stack of nodes and their out-edge cursors, so deep graphs need no recursion. It
 * treats edges into a node still on the stack as back edges.
 */
package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Reverses edges so that a graph can be drawn downwards: either the edges that point upwards in a
 * given layering, or the back edges of a depth first search, which leaves the graph acyclic.
 */
class EdgeReverser {

  private EdgeReverser() {
  }

  /**
   * Reverses every edge whose source lies on a higher layer index than its target and returns
   * them. Same-layer edges stay as they are.
   */
  static EdgeList reverseUpwardEdges(Graph graph, DataProvider layerIndex) {
    EdgeList upward = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (layerIndex.getInt(e.source()) > layerIndex.getInt(e.target())) {
        upward.add(e);
      }
    }
    // Reversal waits for a second pass so the scan above sees every edge in its original
    // direction.
    for (EdgeCursor ec = upward.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    return upward;
  }

  /**
   * Makes the graph acyclic: a directed depth first search, started at the nodes without incoming
   * edges first, finds the edges that lead back to a node still on the search stack; these are
   * reversed and returned. Self-loops are ignored.
   */
  static EdgeList reverseCycleEdges(Graph graph) {
    int n = graph.nodeCount();
    byte[] state = new byte[n]; // 0 unvisited, 1 on the stack, 2 finished
    Node[] stackNodes = new Node[n];
    EdgeCursor[] stackEdges = new EdgeCursor[n];
    EdgeList back = new EdgeList();

    // Nodes without incoming edges come first, then all others; since in-degree zero or positive
    // splits the nodes, starts holds each node once and k ends at n.
    Node[] starts = new Node[n];
    int k = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        starts[k++] = nc.node();
      }
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() > 0) {
        starts[k++] = nc.node();
      }
    }

    for (int i = 0; i < n; i++) {
      Node start = starts[i];
      if (state[start.index()] != 0) {
        continue;
      }
      int top = 0;
      stackNodes[0] = start;
      stackEdges[0] = start.outEdges();
      state[start.index()] = 1;
      while (top >= 0) {
        EdgeCursor ec = stackEdges[top];
        if (ec.ok()) {
          Edge e = ec.edge();
          // The cursor moves on before any descent, so when this frame is back on top it resumes
          // with the next edge.
          ec.next();
          Node t = e.target();
          if (t == e.source()) {
            continue;
          }
          if (state[t.index()] == 1) {
            back.add(e);
          } else if (state[t.index()] == 0) {
            state[t.index()] = 1;
            top++;
            stackNodes[top] = t;
            stackEdges[top] = t.outEdges();
          }
        } else {
          state[stackNodes[top].index()] = 2;
          top--;
        }
      }
    }

    for (EdgeCursor ec = back.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    return back;
  }
}
