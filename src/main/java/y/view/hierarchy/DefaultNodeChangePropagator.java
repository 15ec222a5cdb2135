package y.view.hierarchy;

import y.base.Node;
import y.view.Graph2DEvent;
import y.view.Graph2DListener;
import y.view.NodeLabel;

/**
 * The DefaultNodeChangePropagator class reports changes of node realizers
 * and node label texts as hierarchy events to the responsible hierarchy manager.
 * @see y.view.Graph2D
 */
public class DefaultNodeChangePropagator implements Graph2DListener {
  public DefaultNodeChangePropagator() {
  }

  /**
   * Only two changes are forwarded as NODE_CHANGED: a label text change and a realizer
   * replacement. Events from graphs that belong to no hierarchy manager are dropped.
   */
  public void onGraph2DEvent(Graph2DEvent evt) {

    HierarchyManager manager = HierarchyManager.getInstance(evt.getGraph2D());
    if (manager != null) {
      Node subject = null;

      String s = evt.getPropertyName();
      // A label change is reported against the node that owns the label, and the event carries
      // that node's graph.
      if (evt.getSubject() instanceof NodeLabel && "text".equals(s)) {
        subject = ((NodeLabel)evt.getSubject()).getNode();
      } else if (evt.getSubject() instanceof Node && "realizer".equals(s)) {
        subject = (Node)evt.getSubject();
      }
      if (subject != null) {
        manager.fireHierarchyEvent(
            new HierarchyEvent(
                manager,
                HierarchyEvent.NODE_CHANGED,
                subject.getGraph(),
                subject));
      }
    }
  }
}
