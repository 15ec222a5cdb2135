/*
 * A property change event that also carries the graph element it concerns. The graph is the event
 * source, so getGraph2D casts the source back.
 */
package y.view;

import java.beans.PropertyChangeEvent;

/**
 * Tells of a changed property of an element of a {@link Graph2D}: for example property
 * <code>"text"</code> of a label or <code>"realizer"</code> of a node or edge. The subject is the
 * element whose property changed.
 */
public class Graph2DEvent extends PropertyChangeEvent {
  private final Object subject;

  public Graph2DEvent(Graph2D graph, Object subject, String propertyName, Object oldValue, Object newValue) {
    super(graph, propertyName, oldValue, newValue);
    this.subject = subject;
  }

  /**
   * Returns the graph the subject belongs to.
   */
  public Graph2D getGraph2D() {
    return (Graph2D) getSource();
  }

  /**
   * Returns the element whose property changed.
   */
  public Object getSubject() {
    return subject;
  }
}
