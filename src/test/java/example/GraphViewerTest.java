/*
 * Paints the viewer's content pane into an 800x500 image and then checks several things: the view
 * and the overview both show the whole graph, the default mode is MoveSelectionMode, the tree has
 * five rows, and the fill of node Start is where it should be.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.Test;

import y.view.MoveSelectionMode;

public class GraphViewerTest {

  /**
   * No window is shown here, so Swing never lays out these components; doLayout is called on each
   * container, top down.
   */
  static void layout(Component c) {
    c.doLayout();
    if (c instanceof Container) {
      Component[] cs = ((Container) c).getComponents();
      for (int i = 0; i < cs.length; i++) {
        layout(cs[i]);
      }
    }
  }

  @Test
  public void exampleShowsItsGraph() {
    GraphViewer gv = new GraphViewer();
    JComponent content = gv.getContentPane();
    content.setSize(800, 500);
    layout(content);
    BufferedImage img = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    content.paint(g);
    g.dispose();

    assertTrue(gv.view.getVisibleRect().contains(gv.graph.getBoundingBox()));
    assertTrue(gv.viewControl.getCurrentMode() instanceof MoveSelectionMode);
    assertEquals(5, gv.treeView.getJTree().getRowCount());
    assertTrue(gv.overview.getVisibleRect().contains(gv.graph.getBoundingBox()));
    // the fill of node "Start" (80x40 around the origin) shows next to its label
    Point p = SwingUtilities.convertPoint(gv.view.getCanvasComponent(), gv.view.toViewCoordX(-33), gv.view.toViewCoordY(-14), content);
    // The mask drops the alpha byte before the color is compared.
    assertEquals(0xFFCC00, img.getRGB(p.x, p.y) & 0xFFFFFF);
  }
}
