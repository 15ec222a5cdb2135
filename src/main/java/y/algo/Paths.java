/*
 * Offers two static path searches that return edge lists ordered from start to end. findPath is a
 * breadth-first search. findLongPath runs the depth-first deepestNode twice over one shared
 * predecessor array. Arrays are indexed by node index, so indices must run from 0 to nodeCount -
 * 1.
 */
package y.algo;

import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;

/**
 * Paths in graphs.
 */
public class Paths {
  private Paths() {
  }

  /**
   * A path with the fewest edges from one node to another, as a list of edges in path order, or
   * null if there is none. Directed, it follows edges from source to target only; otherwise in
   * either direction, and the edges keep their own direction. From a node to itself the path is
   * empty.
   */
  public static EdgeList findPath(Graph g, Node from, Node to, boolean directed) {
    Edge[] pred = new Edge[g.nodeCount()];
    boolean[] reached = new boolean[g.nodeCount()];
    NodeList queue = new NodeList();
    queue.add(from);
    reached[from.index()] = true;
    // Testing to ends the search as soon as the target is labelled, before the rest of the queue
    // is expanded.
    while (!queue.isEmpty() && !reached[to.index()]) {
      Node v = queue.popNode();
      for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
        // Undirected, opposite gives the far end whichever way the edge points; a self-loop leads
        // back to v, which is already reached.
        Node w = ec.edge().opposite(v);
        if (!reached[w.index()]) {
          reached[w.index()] = true;
          pred[w.index()] = ec.edge();
          queue.add(w);
        }
      }
    }
    if (!reached[to.index()]) {
      return null;
    }
    EdgeList path = new EdgeList();
    // Follows predecessor edges back from to and prepends each one, so the list runs from from to
    // to.
    for (Node v = to; v != from; v = pred[v.index()].opposite(v)) {
      path.addFirst(pred[v.index()]);
    }
    return path;
  }

  /**
   * A long simple path of the graph, its edges taken in either direction, as a list of edges in
   * path order. It runs between the two ends found by a depth-first sweep from the first node and
   * a second sweep from the deepest node of the first; the path is the branch of the second
   * search tree to its deepest node.
   */
  public static EdgeList findLongPath(Graph g) {
    EdgeList path = new EdgeList();
    if (g.isEmpty()) {
      return path;
    }
    Edge[] pred = new Edge[g.nodeCount()];
    Node end = deepestNode(g, g.firstNode(), pred);
    // The second sweep overwrites pred for every node it reaches, so the walk below only uses
    // edges of the second tree. If end has no edges, other is end and the path is empty.
    Node other = deepestNode(g, end, pred);
    for (Node v = other; v != end; v = pred[v.index()].opposite(v)) {
      path.addFirst(pred[v.index()]);
    }
    return path;
  }

  /**
   * Runs an undirected depth-first search from start, fills pred with the tree edge that reached
   * each node and returns a node of greatest depth in the search tree.
   */
  private static Node deepestNode(Graph g, Node start, Edge[] pred) {
    int[] depth = new int[g.nodeCount()];
    boolean[] reached = new boolean[g.nodeCount()];
    NodeList stack = new NodeList();
    ArrayList cursors = new ArrayList();
    Node deepest = start;
    reached[start.index()] = true;
    pred[start.index()] = null;
    stack.push(start);
    cursors.add(start.edges());
    while (!stack.isEmpty()) {
      Node v = stack.firstNode();
      // Each node on the stack keeps its own edge cursor in the parallel list, so returning to a
      // node resumes its edges where it stopped.
      EdgeCursor ec = (EdgeCursor) cursors.get(cursors.size() - 1);
      if (!ec.ok()) {
        stack.pop();
        cursors.remove(cursors.size() - 1);
        continue;
      }
      Edge e = ec.edge();
      // Advanced before descending, so this edge is not tried again on return.
      ec.next();
      Node w = e.opposite(v);
      if (!reached[w.index()]) {
        reached[w.index()] = true;
        pred[w.index()] = e;
        depth[w.index()] = depth[v.index()] + 1;
        // Strictly greater, so among nodes of equal depth the first one reached is kept.
        if (depth[w.index()] > depth[deepest.index()]) {
          deepest = w;
        }
        stack.push(w);
        cursors.add(w.edges());
      }
    }
    return deepest;
  }
}
