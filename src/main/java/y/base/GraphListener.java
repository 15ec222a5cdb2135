/*
 * Declares one callback that receives each graph event.
 */
package y.base;

/**
 * Listens to the structural changes of a graph.
 */
public interface GraphListener {
  void onGraphEvent(GraphEvent e);
}
