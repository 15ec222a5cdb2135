/*
 * Builds and keeps the dual of the embedding held in a PlanarInformation. build() makes one dual
 * node per face, then one dual edge per real directed edge, running from that edge's face to the
 * face of its reverse, and records the link both ways in edge maps. Callers look up dual nodes,
 * dual edges and real edges, and attach Integer weights; getDualEdgeWeightsArray turns the weights
 * into a double array for path searches. The dual is a snapshot of the embedding: after the
 * embedding changes, update() must be called to rebuild it, and that drops every weight.
 */
package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;

/**
 * The dual graph of a planar embedding: one node per face and, for every directed edge e, a dual
 * edge from the face of e to the face of its reverse, i.e. the step that crosses e. Each dual edge
 * carries an Integer weight (its cost in shortest path searches).
 */
public class DualPlanarInformation {
  private PlanarInformation planarInfo;
  private Graph dual;
  /**
   * Lives on the real graph and is created once in the constructor, so every rebuild overwrites
   * the entry of each real edge rather than making a new map.
   */
  private EdgeMap realToDual;
  private EdgeMap dualToReal;
  private EdgeMap weights;
  /**
   * Keys are Face objects compared by identity, since Face does not override equals or hashCode.
   */
  private java.util.Map faceToNode;

  public DualPlanarInformation(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    this.realToDual = planarInfo.getGraph().createEdgeMap();
    build();
  }

  private void build() {
    dual = new Graph();
    dualToReal = dual.createEdgeMap();
    weights = dual.createEdgeMap();
    faceToNode = new java.util.HashMap();
    // Every face gets its dual node before any dual edge is made, because each dual edge needs the
    // nodes of both faces it joins.
    for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      faceToNode.put(fc.face(), dual.createNode());
    }
    for (EdgeCursor ec = planarInfo.getGraph().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node from = getDualNode(planarInfo.faceOf(e));
      // Each real twin pair yields two dual edges in opposite directions; an edge whose two sides
      // lie on the same face gives a dual self-loop.
      Node to = getDualNode(planarInfo.faceOf(planarInfo.getReverse(e)));
      Edge d = dual.createEdge(from, to);
      dualToReal.set(d, e);
      realToDual.set(e, d);
    }
  }

  /** The dual graph. Temporary nodes and edges may be added and removed by the caller. */
  public Graph getGraph() {
    return dual;
  }

  public Node getDualNode(Face f) {
    return (Node) faceToNode.get(f);
  }

  /** The dual edge that crosses the given real edge. */
  public Edge getDualEdge(Edge real) {
    return (Edge) realToDual.get(real);
  }

  /** The real edge crossed by the given dual edge. */
  public Edge getRealEdge(Edge dualEdge) {
    return (Edge) dualToReal.get(dualEdge);
  }

  /** The dual edge that crosses the reverse of the real edge of the given dual edge. */
  public Edge getReverse(Edge dualEdge) {
    return getDualEdge(planarInfo.getReverse(getRealEdge(dualEdge)));
  }

  /** Stores the weight object as given; {@link #getDualEdgeWeight(Edge)} returns it unchanged. */
  public void setDualEdgeWeight(Edge dualEdge, Integer w) {
    weights.set(dualEdge, w);
  }

  public Integer getDualEdgeWeight(Edge dualEdge) {
    return (Integer) weights.get(dualEdge);
  }

  /** Gives every dual edge the same weight object. */
  public void setUniformDualEdgeWeights(Integer w) {
    for (EdgeCursor ec = dual.edges(); ec.ok(); ec.next()) {
      weights.set(ec.edge(), w);
    }
  }

  /**
   * Returns the weights indexed by dual edge index, including edges added after construction.
   * Edges without a weight cost one.
   */
  public double[] getDualEdgeWeightsArray() {
    // The array is sized by edgeCount and filled by edge index, so dual edge indices are expected
    // to run from 0 to edgeCount - 1. An edge weighted 3 yields 3.0, and an unweighted temporary
    // edge yields 1.0.
    double[] result = new double[dual.edgeCount()];
    for (EdgeCursor ec = dual.edges(); ec.ok(); ec.next()) {
      Integer w = (Integer) weights.get(ec.edge());
      result[ec.edge().index()] = w == null ? 1 : w.intValue();
    }
    return result;
  }

  /** Rebuilds the dual graph after the embedding has changed. Weights are reset. */
  public void update() {
    build();
  }

  public void dispose() {
    // Only the map on the real graph is released here; the dual graph and the maps created on it
    // stay with this object.
    planarInfo.getGraph().disposeEdgeMap(realToDual);
    faceToNode.clear();
  }
}
