/*
 * Builds a flow network with a source, a sink, one node per face and one node per vertex with
 * out-edges, and solves it with KandinskyMinCostFlow. Vertex-to-face arcs carry the angle units
 * above each lower bound, face-to-face arcs carry bends at cost 1, and the face demands close each
 * face. The flow is read back into angles and bend strings, which then go through calcShape,
 * checkConsistency and remove180DegreeBends of the shape, in that order. setQuasiOrthogonalShape
 * has to come before layout.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.orthogonal.general.Direction;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.FaceMap;

/**
 * Computes a bend-minimal orthogonal representation of an embedded graph from scratch, by a
 * min-cost flow in the network of vertices and faces (Tamassia). Each vertex supplies four
 * quarter turns to the faces around it, one unit per angle; each face needs the angle sum of a
 * closed orthogonal polygon; a unit of flow between adjacent faces is a bend on the edge between
 * them. Angles are at least 90 degrees at nodes of degree up to four; at nodes of higher degree
 * edges may leave to the same side (angle zero, as in the Kandinsky model).
 */
public class FlowLayouter implements Layouter {
  private QuasiOrthogonalShape shape;
  private int bendNumber;

  public void setQuasiOrthogonalShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  public int getBendNumber() {
    return bendNumber;
  }

  public void layout() {
    Graph graph = shape.getGraph();
    bendNumber = 0;
    if (graph.edgeCount() == 0) {
      return;
    }
    Graph net = new Graph();
    EdgeMap capacity = net.createEdgeMap();
    EdgeMap cost = net.createEdgeMap();
    EdgeMap flow = net.createEdgeMap();
    Node source = net.createNode();
    Node sink = net.createNode();
    EdgeMap angleArc = graph.createEdgeMap();
    EdgeMap extraArc = graph.createEdgeMap();
    EdgeMap bendArc = graph.createEdgeMap();
    FaceMap faceNodes = shape.createFaceMap();
    // big grows with the edge count; it is the capacity of every bend arc and is also handed to
    // the flow solver.
    int big = 4 * graph.edgeCount() + 8;

    for (FaceCursor fc = shape.faces(); fc.ok(); fc.next()) {
      faceNodes.set(fc.face(), net.createNode());
    }
    // vertices: angle(e) = lowerBound + flow on the arc to the face of e
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v.outDegree() == 0) {
        continue;
      }
      int lb = lowerBound(v);
      Node vn = net.createNode();
      // A vertex hands out 4 minus its lower bounds. Degree 3 leaves 4 - 3 = 1 spare unit, while
      // degree 6, whose lower bound is 0, hands out all 4.
      arc(net, capacity, cost, source, vn, 4 - lb * v.outDegree(), 0);
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node fn = (Node) faceNodes.get(shape.faceOf(e));
        if (lb == 0) {
          // where angles may be zero, the first quarter turn of each angle is the cheapest, which
          // spreads the edges over the sides
          angleArc.set(e, arc(net, capacity, cost, vn, fn, 1, 0));
          // Up to three more units are allowed at cost 1 each, so an angle can still reach a full
          // turn.
          extraArc.set(e, arc(net, capacity, cost, vn, fn, 3, 1));
        } else {
          angleArc.set(e, arc(net, capacity, cost, vn, fn, 4 - lb, 0));
        }
      }
    }
    // faces: the demand that closes each face; bends between neighbouring faces
    for (FaceCursor fc = shape.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      Node fn = (Node) faceNodes.get(f);
      int k = 0;
      int lbSum = 0;
      for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        k++;
        lbSum += lowerBound(e.source());
        Face g = shape.faceOf(shape.getReverse(e));
        // No bend arc is created where both sides of e lie in the same face.
        if (g != f) {
          bendArc.set(e, arc(net, capacity, cost, fn, (Node) faceNodes.get(g), big, 1));
        }
      }
      // A face with k corners needs 2k - 4 angle units inside or 2k + 4 outside, less the lower
      // bounds already given. Example: an inner square of degree-2 corners needs 8 - 4 - 4 = 0. An
      // inner triangle of them needs 6 - 3 - 4 = -1, so one unit is fed into it and must leave
      // across a bend arc.
      int demand = 2 * k - lbSum + (f == shape.getOuterFace() ? 4 : -4);
      if (demand > 0) {
        arc(net, capacity, cost, fn, sink, demand, 0);
      } else if (demand < 0) {
        arc(net, capacity, cost, source, fn, -demand, 0);
      }
    }
    // The supply is the sum of all source arc capacities, vertex supplies and face surpluses
    // alike.
    int supply = 0;
    for (EdgeCursor ec = source.outEdges(); ec.ok(); ec.next()) {
      supply += capacity.getInt(ec.edge());
    }
    new KandinskyMinCostFlow().calcMinCostFlow(net, source, sink, capacity, cost, supply, null, flow, big);

    // angles and bend strings: flow across e from its face is a left turn on e
    EdgeMap bends = graph.createEdgeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // The angle is the lower bound plus the flow on the base arc plus the flow on the extra arc,
      // which exists only where the lower bound is 0.
      shape.setAngle(e, lowerBound(e.source()) + flow.getInt(angleArc.get(e)) + flowOf(flow, extraArc.get(e)));
      StringBuffer sb = new StringBuffer();
      // Flow entering e's face across the reverse of e becomes right turns and flow leaving across
      // e becomes left turns; the right turns come first in the string.
      append(sb, flowOf(flow, bendArc.get(shape.getReverse(e))), '>');
      append(sb, flowOf(flow, bendArc.get(e)), '<');
      bends.set(e, sb.toString());
      // Each bend arc belongs to exactly one directed edge, so summing over all edges counts every
      // unit once.
      bendNumber += flowOf(flow, bendArc.get(e));
    }
    // The first out-edge of the first node, or the first edge when that node has none, gets its
    // first segment fixed to RIGHT.
    shape.calcShape(bends, graph.firstNode().firstOutEdge() != null
        ? graph.firstNode().firstOutEdge() : graph.edges().edge(), Direction.RIGHT);
    shape.checkConsistency();
    shape.remove180DegreeBends();

    graph.disposeEdgeMap(bends);
    graph.disposeEdgeMap(angleArc);
    graph.disposeEdgeMap(bendArc);
    graph.disposeEdgeMap(extraArc);
  }

  /** The smallest angle at v: one quarter turn, or zero where more than four edges meet. */
  private static int lowerBound(Node v) {
    return v.outDegree() > 4 ? 0 : 1;
  }

  private static Edge arc(Graph net, EdgeMap capacity, EdgeMap cost, Node s, Node t, int cap, int c) {
    Edge e = net.createEdge(s, t);
    capacity.setInt(e, cap);
    cost.setInt(e, c);
    return e;
  }

  private static int flowOf(EdgeMap flow, Object arc) {
    return arc == null ? 0 : flow.getInt(arc);
  }

  private static void append(StringBuffer sb, int times, char c) {
    for (int i = 0; i < times; i++) {
      sb.append(c);
    }
  }
}
