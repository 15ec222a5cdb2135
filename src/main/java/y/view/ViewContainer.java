/*
 * Keeps several views, tells listeners which one is current and notifies them when that changes.
 */
package y.view;

/**
 * Holds one or more views, one of which is the current one.
 */
public interface ViewContainer {
  /**
   * ViewMode's container constructor binds the mode to this view when the view is a Graph2DView.
   */
  View getCurrentView();

  /**
   * Adds a listener that is told when another view becomes the current one.
   */
  void addViewChangeListener(ViewChangeListener l);

  void removeViewChangeListener(ViewChangeListener l);
}
