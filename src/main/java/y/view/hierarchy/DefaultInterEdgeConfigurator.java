/*
 * Resets each end of a rerouted edge whose node has changed to a fresh Port(0, 0) and leaves ends
 * that kept their node untouched. An edge whose graph is not a Graph2D has no realizer to change,
 * so nothing happens to it.
 */
package y.view.hierarchy;

import y.base.Edge;
import y.base.Node;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.Port;

/**
 * Lets a rerouted edge of a Graph2D end at the center of each end node it has newly been given:
 * a port offset chosen for the old end node means nothing at the folder node (or the inner node)
 * that replaces it. Ends that were not rerouted keep their ports.
 */
public class DefaultInterEdgeConfigurator implements InterEdgeConfigurator {
  public DefaultInterEdgeConfigurator() {
  }

  public void configureEdge(Edge edge, boolean wasInterEdgeBefore, Node oldSource, Node oldTarget) {
    if (!(edge.getGraph() instanceof Graph2D)) {
      return;
    }
    EdgeRealizer er = ((Graph2D) edge.getGraph()).getRealizer(edge);
    // Ends are compared by node identity, and wasInterEdgeBefore plays no part. An edge that moved
    // only its target keeps its source port.
    if (edge.source() != oldSource) {
      er.setSourcePort(new Port(0, 0));
    }
    if (edge.target() != oldTarget) {
      er.setTargetPort(new Port(0, 0));
    }
  }
}
