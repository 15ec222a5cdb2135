/*
 * Event whose source is the graph and whose subject is the node, edge or bend whose selection
 * changed; it carries no old or new state.
 */
package y.view;

import java.util.EventObject;

/**
 * Tells that the selection state of a node, edge or bend of a {@link Graph2D} changed.
 */
public class Graph2DSelectionEvent extends EventObject {
  private final Object subject;

  public Graph2DSelectionEvent(Graph2D graph, Object subject) {
    super(graph);
    this.subject = subject;
  }

  /**
   * Returns the node, edge or bend whose selection state changed.
   */
  public Object getSubject() {
    return subject;
  }

  public Graph2D getGraph2D() {
    return (Graph2D) getSource();
  }
}
