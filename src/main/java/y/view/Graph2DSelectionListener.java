/*
 * Callback that receives one Graph2DSelectionEvent for each selection change.
 */
package y.view;

import java.util.EventListener;

/**
 * Listens for selection changes of the nodes, edges and bends of a {@link Graph2D}.
 */
public interface Graph2DSelectionListener extends EventListener {
  void onGraph2DSelectionEvent(Graph2DSelectionEvent e);
}
