/*
 * Hit-tests a graph at one world point in a single pass during construction and keeps the first
 * match of each kind for the getters. Nodes and their labels are scanned from the end of the node
 * array backwards. Bends, ports, edge paths and edge labels are scanned over the edges in cursor
 * order. Nodes, ports and labels must contain the point exactly, while bends and edge paths use
 * the tolerance.
 */
package y.view;

import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;

/**
 * What lies at a point of a graph in world coordinates: the topmost node, edge, bend, port,
 * node label and edge label there (each null when nothing of its kind was hit).
 */
public class HitInfo {
  private Node hitNode;
  private Edge hitEdge;
  private Bend hitBend;
  private Port hitPort;
  private NodeLabel hitNodeLabel;
  private EdgeLabel hitEdgeLabel;

  /**
   * Hit-tests the graph of the view, with a tolerance of 3 pixels at the view's zoom.
   */
  public HitInfo(Graph2DView view, double x, double y) {
    // Turns 3 screen pixels into world units: at zoom 2 the tolerance is 1.5, and at zoom 0.5 it
    // is 6.
    this(view.getGraph2D(), x, y, 3 / view.getZoom());
  }

  /**
   * Hit-tests the graph; edges, bends count as hit within the tolerance (world units).
   */
  public HitInfo(Graph2D graph, double x, double y, double eps) {
    Node[] nodes = graph.getNodeArray();
    // nodes painted last lie on top
    for (int i = nodes.length - 1; i >= 0; i--) {
      NodeRealizer nr = graph.getRealizer(nodes[i]);
      // A node's labels are still checked after another node has been hit, because a label need
      // not lie inside its own node.
      if (hitNode == null && nr.contains(x, y)) {
        hitNode = nodes[i];
      }
      for (int j = 0; hitNodeLabel == null && j < nr.labelCount(); j++) {
        // Labels with empty text are never hit, even if their box contains the point.
        if (nr.getLabel(j).getText().length() > 0 && nr.getLabel(j).contains(x, y)) {
          hitNodeLabel = nr.getLabel(j);
        }
      }
    }
    // An edge path counts as hit when it crosses this square of side 2 * eps centred on the point.
    Rectangle2D r = new Rectangle2D.Double(x - eps, y - eps, 2 * eps, 2 * eps);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeRealizer er = graph.getRealizer(ec.edge());
      for (BendCursor bc = er.bends(); hitBend == null && bc.ok(); bc.next()) {
        if (bc.bend().contains(x, y, eps)) {
          hitBend = bc.bend();
        }
      }
      if (hitPort == null) {
        // The source port is tested before the target port, so where both contain the point the
        // source port wins.
        if (er.getSourcePort().contains(x, y)) {
          hitPort = er.getSourcePort();
        } else if (er.getTargetPort().contains(x, y)) {
          hitPort = er.getTargetPort();
        }
      }
      if (hitEdge == null && er.pathIntersects(r)) {
        hitEdge = ec.edge();
      }
      for (int j = 0; hitEdgeLabel == null && j < er.labelCount(); j++) {
        if (er.getLabel(j).getText().length() > 0 && er.getLabel(j).contains(x, y)) {
          hitEdgeLabel = er.getLabel(j);
        }
      }
    }
  }

  public Node getHitNode() {
    return hitNode;
  }

  public Edge getHitEdge() {
    return hitEdge;
  }

  public Bend getHitBend() {
    return hitBend;
  }

  public Port getHitPort() {
    return hitPort;
  }

  public NodeLabel getHitNodeLabel() {
    return hitNodeLabel;
  }

  public EdgeLabel getHitEdgeLabel() {
    return hitEdgeLabel;
  }
}
