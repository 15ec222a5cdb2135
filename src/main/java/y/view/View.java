/*
 * Shows a Graph2D in a component, optionally inside a frame, and redraws it on request.
 */
package y.view;

import java.awt.Component;
import java.awt.Frame;

/**
 * Something that displays a {@link Graph2D} and can be refreshed.
 */
public interface View {
  Graph2D getGraph2D();

  /**
   * Refreshes the display after the graph changed.
   */
  void updateView();

  /**
   * Returns the frame the view is shown in, or null.
   */
  Frame getFrame();

  /**
   * Returns the component that shows the graph.
   */
  Component getComponent();
}
