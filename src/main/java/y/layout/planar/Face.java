/*
 * Holds one face boundary as an EdgeList in cyclic order and provides the edits the embedding
 * needs when faces are split, edges subdivided or paths spliced in. Each editing method finds its
 * position by edge identity and throws a RuntimeException if the edge is not on the boundary.
 * Callers therefore must keep each face in step with the face recorded for its edges.
 */
package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;

/**
 * A face of a planar embedding: the cyclic sequence of directed edges that bound it. Each edge
 * starts where its predecessor in the sequence ends.
 */
public class Face {
  /**
   * The last edge is followed by the first; which edge comes first is arbitrary.
   */
  private EdgeList edges = new EdgeList();

  /**
   * Returns a cursor over the boundary edges in their cyclic order.
   */
  public EdgeCursor edges() {
    return edges.edges();
  }

  /**
   * Appends an edge to the boundary.
   */
  public void addEdge(Edge e) {
    edges.addLast(e);
  }

  /**
   * Inserts the edges a and b one after the other behind the first boundary edge that ends at the
   * source of a. A face without edges just receives both.
   */
  public void insertEdges(Edge a, Edge b) {
    ListCell cell = null;
    // Linear scan that takes the first boundary edge ending at a.source(); if the face visits that
    // node twice, the earlier occurrence wins.
    for (ListCell c = edges.firstCell(); c != null; c = c.succ()) {
      if (((Edge) c.getInfo()).target() == a.source()) {
        cell = c;
        break;
      }
    }
    if (cell == null) {
      if (!edges.isEmpty()) {
        throw new RuntimeException("Face.insertEdges: no edge ends at " + a.source());
      }
      edges.addLast(a);
      edges.addLast(b);
    } else {
      // With a boundary of c followed by d, where c ends at a.source(), the result is c, a, b, d.
      edges.insertAfter(b, edges.insertAfter(a, cell));
    }
  }

  /**
   * Replaces the edge old by the two edges x and y, in this order.
   */
  public void replaceEdge(Edge old, Edge x, Edge y) {
    ListCell cell = find(old);
    // A boundary p, old, q becomes p, x, y, q; the cell of old is reused for y, so its position is
    // kept.
    edges.insertBefore(x, cell);
    edges.setInfo(cell, y);
  }

  /**
   * Replaces the consecutive edges a and b by the single edge c.
   */
  public void replaceEdgeInOrder(Edge a, Edge b, Edge c) {
    ListCell cell = find(a);
    // cyclicSucc makes the last edge followed by the first edge count as consecutive.
    ListCell next = edges.cyclicSucc(cell);
    if (next.getInfo() != b) {
      throw new RuntimeException("Face.replaceEdgeInOrder: " + a + " is not followed by " + b);
    }
    edges.setInfo(cell, c);
    edges.removeCell(next);
  }

  /**
   * Replaces the edge e by the edges of path, in path order.
   */
  public void replaceEdgeWithPath(Edge e, EdgeList path) {
    ListCell cell = find(e);
    for (EdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
      // Each edge goes in front of e's cell, so path order is kept: p, e, q with path s1, s2
      // becomes p, s1, s2, q.
      edges.insertBefore(ec.edge(), cell);
    }
    edges.removeCell(cell);
  }

  private ListCell find(Edge e) {
    ListCell cell = edges.findCell(e);
    if (cell == null) {
      throw new RuntimeException("Edge " + e + " does not belong to face " + this);
    }
    return cell;
  }

  public String toString() {
    // Lists each edge as source index -> target index, e.g. "[ 0->1 1->2 2->0 ]".
    StringBuffer sb = new StringBuffer("[");
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      sb.append(' ').append(e.source().index()).append("->").append(e.target().index());
    }
    return sb.append(" ]").toString();
  }
}
