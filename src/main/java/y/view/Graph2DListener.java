/*
 * Callback that receives one Graph2DEvent for each realizer or label change.
 */
package y.view;

import java.util.EventListener;

/**
 * Listens for changes of the realizers and labels of a {@link Graph2D}.
 */
public interface Graph2DListener extends EventListener {
  void onGraph2DEvent(Graph2DEvent e);
}
