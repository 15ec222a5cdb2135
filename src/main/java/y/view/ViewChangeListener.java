/*
 * Receives the new current view when a ViewContainer switches views.
 */
package y.view;

import java.util.EventListener;

/**
 * Is told when the current view of a {@link ViewContainer} changes.
 */
public interface ViewChangeListener extends EventListener {
  void currentViewChanged(View view);
}
