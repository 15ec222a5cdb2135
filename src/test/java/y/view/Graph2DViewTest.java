/*
 * Drives Graph2DView without a visible window. Views are sized and laid out directly, mouse events
 * are dispatched to the canvas with world coordinates turned into view pixels, and canvases are
 * painted into images. The tests cover the world-to-view mapping and the scroll bars. They also
 * cover the view modes run by ViewControl (moving selections and labels, child modes, pushed
 * modes, popups), the Overview and TreeView that follow a main view, and LayoutMorpher, Scroller
 * and RadialBackgroundRenderer.
 */
package y.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.BufferedLayouter;
import y.layout.EdgeLayout;
import y.layout.GraphLayout;
import y.layout.NodeLayout;
import y.layout.transformer.GraphTransformer;
import y.module.CircularLayoutModule;

public class Graph2DViewTest {

  static Graph2DView view(Graph2D g, int w, int h) {
    Graph2DView v = new Graph2DView(g);
    sized(v, w, h);
    return v;
  }

  static void sized(Graph2DView v, int w, int h) {
    // With both bars off, the canvas gets the whole given size, so at zoom 2 a 400 by 300 view
    // shows 200 by 150 world units.
    v.setScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    v.setSize(w, h);
    // Lays out the children now, since no window will do it.
    v.doLayout();
  }

  static void mouse(Graph2DView v, int id, int button, double wx, double wy) {
    Component c = v.getCanvasComponent();
    // Pressed and dragged events carry the button's down mask; a release carries none.
    int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
    // The conversion uses the view's zoom and centre at the moment of the call.
    c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : mask,
        v.toViewCoordX(wx), v.toViewCoordY(wy), 1, false, button));
  }

  static void drag(Graph2DView v, double x1, double y1, double x2, double y2) {
    mouse(v, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, x1, y1);
    // Passes through the midpoint before the end, so the mode sees more than one move.
    mouse(v, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, (x1 + x2) / 2, (y1 + y2) / 2);
    mouse(v, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, x2, y2);
    mouse(v, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, x2, y2);
  }

  static BufferedImage paint(Component c) {
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    c.paint(g);
    g.dispose();
    return img;
  }

  @Test
  public void zoomCenterAndFitMapWorldToView() {
    Graph2D g = Graph2DTest.sample();
    Graph2DView v = view(g, 400, 300);
    v.setZoom(2);
    v.setCenter(100, 50);
    // Centre (100,50) sits in the middle of the 400 by 300 canvas at pixel (200,150); the left
    // edge is 100-200/2 = 0 and the top is 50-150/2 = -25 in world units.
    assertEquals(200, v.toViewCoordX(100));
    assertEquals(150, v.toViewCoordY(50));
    assertEquals(0, v.toWorldCoordX(0), 1e-9);
    assertEquals(-25, v.toWorldCoordY(0), 1e-9);
    assertEquals(new Rectangle(0, -25, 200, 150), v.getVisibleRect());
    Point2D c = v.getCenter();
    // Changing the returned point must leave the view's centre alone.
    c.setLocation(0, 0);
    assertEquals(100, v.getCenter().getX(), 1e-9);
    // the horizontal scroll bar pans horizontally only
    JScrollBar hsb = (JScrollBar) v.getComponent(2);
    // A half-unit y makes the top -24.5, which must survive setting the horizontal bar.
    v.setCenter(100, 50.5);
    hsb.setValue(10);
    assertEquals(10, v.getViewPoint2D().getX(), 1e-9);
    assertEquals(-24.5, v.getViewPoint2D().getY(), 1e-9);
    v.setCenter(100, 50);

    // zooming keeps the centre
    v.setZoom(0.5);
    assertEquals(100, v.getCenter().getX(), 1e-9);
    assertEquals(50, v.getCenter().getY(), 1e-9);

    v.fitContent();
    Rectangle content = g.getContentBounds();
    assertTrue(v.getVisibleRect().contains(content));
    assertEquals(content.getCenterX(), v.getCenter().getX(), 1e-9);
    // At the fitted zoom, the 400-pixel width spans 400/zoom world units, within 2.
    assertEquals(400 / v.getZoom(), v.getVisibleRect().getWidth(), 2);
    // the content with its margins just fits in one direction
    Rectangle wr = v.getWorldRect(), vis = v.getVisibleRect();
    assertTrue(Math.min(Math.abs(vis.width - wr.width), Math.abs(vis.height - wr.height)) <= 2);

    v.focusView(1.5, new Point2D.Double(10, 20), true);
    assertEquals(1.5, v.getZoom(), 1e-9);
    assertEquals(10, v.getCenter().getX(), 1e-9);
    assertEquals(20, v.getCenter().getY(), 1e-9);
  }

  @Test
  public void zoomingInShowsTheScrollBars() {
    // stands in for the layout a revalidation brings on a shown view
    Graph2DView v = new Graph2DView(Graph2DTest.sample()) {
      public void revalidate() {
        doLayout();
      }
    };
    v.setSize(500, 400);
    v.doLayout();
    // Both scroll bars stay hidden while the whole content fits.
    assertFalse(v.getComponent(1).isVisible() || v.getComponent(2).isVisible());
    v.setZoom(3);
    // At zoom 3 the content no longer fits, so both bars appear.
    assertTrue(v.getComponent(1).isVisible() && v.getComponent(2).isVisible());
  }

  @Test
  public void nodesStayInsideTheViewAfterALayoutBringsOnTheScrollBars() {
    final Graph2DView v = new Graph2DView(Graph2DTest.sample()) {
      public void revalidate() {
        doLayout();
      }
    };
    // After fitting, the circular layout must bring on the vertical bar, and every node box must
    // still lie inside the visible area.
    v.setSize(603, 660);
    v.doLayout();
    v.fitContent();
    // as Layout > Circular does: LayoutMorpher fits the view to the new layout's bounds
    new CircularLayoutModule().start(v.getGraph2D());
    assertTrue(v.getComponent(1).isVisible());
    for (NodeCursor nc = v.getGraph2D().nodes(); nc.ok(); nc.next()) {
      NodeRealizer r = v.getGraph2D().getRealizer(nc.node());
      assertTrue(v.getVisibleRect().contains(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
    }
  }

  @Test
  public void moveSelectionModeDragsSelectedNodes() {
    Graph2D g = Graph2DTest.sample();
    Graph2DView v = view(g, 400, 300);
    v.fitContent();
    // ViewControl gives the view its one active mode.
    new ViewControl(v).setMode(new MoveSelectionMode());
    Node a = g.firstNode();
    Node b = g.getNodeArray()[1];
    Edge ab = g.edges().edge();
    g.setSelected(b, true);
    NodeRealizer ra = g.getRealizer(a);
    // a press on the unselected node a selects it alone
    drag(v, 10, 10, 30, 50);
    assertTrue(g.isSelected(a));
    assertFalse(g.isSelected(b));
    assertEquals(20, ra.getX(), 1);
    assertEquals(40, ra.getY(), 1);
    assertEquals(200, g.getRealizer(b).getX(), 1e-9);
    // the edge starts on the moved node's border
    float[][] p = Graph2DTest.points(g.getRealizer(ab));
    assertTrue(p[0][0] >= ra.getX() - 0.1 && p[0][0] <= ra.getX() + 40.1);
    assertTrue(p[0][1] >= ra.getY() - 0.1 && p[0][1] <= ra.getY() + 40.1);

    // both selected nodes and a selected bend move together
    g.setSelected(b, true);
    Bend bend = g.getRealizer(ab).getBend(0);
    bend.setSelected(true);
    // A 10-unit drag that starts on b moves a from 20 to 30, b from 200 to 210 and the bend from
    // 120 to 130.
    drag(v, 220, 20, 230, 20);
    assertEquals(30, ra.getX(), 1);
    assertEquals(210, g.getRealizer(b).getX(), 1);
    assertEquals(130, bend.getX(), 1);
    // a press on empty space moves nothing and clears the selection
    drag(v, 300, 200, 320, 220);
    assertEquals(30, ra.getX(), 1);
    assertTrue(g.isSelectionEmpty());
  }

  @Test
  public void overviewShowsAllAndPansTheMainView() {
    Graph2D g = Graph2DTest.sample();
    Graph2DView main = view(g, 400, 300);
    // At zoom 3 around (20,20), the main view shows only part of the graph.
    main.setZoom(3);
    main.setCenter(20, 20);
    Overview ov = new Overview(main);
    sized(ov, 100, 100);
    // Painting lets the overview fit itself before its visible area is read.
    paint(ov);
    assertTrue(ov.getVisibleRect().contains(g.getContentBounds()));

    // dragging the rectangle of the main view's visible area pans the main view
    Rectangle vis = main.getVisibleRect();
    double z = ov.getZoom();
    // In the overview, 20/z world units are 20 pixels; the main view must pan by the same world
    // distance, within one overview pixel.
    drag(ov, vis.getCenterX(), vis.getCenterY(), vis.getCenterX() + 20 / z, vis.getCenterY());
    assertEquals(vis.getX() + 20 / z, main.getViewPoint2D().getX(), 1 / z);
    assertEquals(vis.getY(), main.getViewPoint2D().getY(), 1 / z);
    // a drag outside it does nothing
    Point2D vp = main.getViewPoint2D();
    // (210,150) lies far outside the main view's visible area, which is about 133 by 100 units
    // near (20,20).
    drag(ov, 210, 150, 180, 150);
    assertEquals(vp, main.getViewPoint2D());
    // the overview follows the graph shown in the main view
    Graph2D other = new Graph2D();
    // Switching the main view's graph must switch the overview's graph with it.
    main.setGraph2D(other);
    assertSame(other, ov.getGraph2D());
  }

  @Test
  public void anIdleOverviewRepaintsWithoutRevalidating() {
    Graph2DView main = view(Graph2DTest.sample(), 400, 300);
    final int[] revalidations = {0};
    Overview ov = new Overview(main) {
      // Counts calls so the test can see whether a repaint revalidates.
      public void revalidate() {
        revalidations[0]++;
      }
    };
    sized(ov, 100, 100);
    paint(ov);
    // The count after the first paint is the baseline.
    int n = revalidations[0];
    // a reshape without change asks for a new fit, as a revalidation does; the fit changes nothing
    ov.reshape(0, 0, 100, 100);
    paint(ov);
    assertEquals(n, revalidations[0]);
  }

  @Test
  public void treeViewFollowsTheNodes() {
    Graph2D g = Graph2DTest.sample();
    TreeView tv = new TreeView(g);
    JTree tree = tv.getJTree();
    // One row per node, in node order.
    assertEquals(3, tree.getRowCount());
    assertSame(g.firstNode(), tree.getPathForRow(0).getLastPathComponent());
    Node n = g.createNode();
    // The tree picks up the new node after updateViews.
    g.updateViews();
    assertEquals(4, tree.getRowCount());
    assertSame(n, tree.getPathForRow(3).getLastPathComponent());
    g.removeNode(g.firstNode());
    g.updateViews();
    assertEquals(3, tree.getRowCount());
  }

  @Test
  public void layoutMorpherEndsAtTheComputedLayout() {
    Graph2D g = Graph2DTest.sample();
    // an extra edge with more bends than the layout will have
    Edge extra = g.createEdge(g.getNodeArray()[2], g.firstNode());
    g.getRealizer(extra).appendBend(0, 150);
    g.getRealizer(extra).appendBend(0, 100);
    Graph2DView v = view(g, 400, 300);
    GraphTransformer rot = new GraphTransformer();
    rot.setOperation(GraphTransformer.ROTATE);
    rot.setRotationAngle(90);
    GraphLayout gl = new BufferedLayouter(rot).calcLayout(g);
    // take the extra edge's bends away in the target layout
    gl.getEdgeLayout(extra).clearPoints();
    // The morpher is expected to end with every realizer matching gl.
    LayoutMorpher lm = new LayoutMorpher(v, gl);
    // A 40 ms duration keeps the animation short.
    lm.setPreferredDuration(40);
    lm.execute();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      NodeLayout nl = gl.getNodeLayout(nc.node());
      assertEquals(nl.getX(), g.getRealizer(nc.node()).getX(), 1e-6);
      assertEquals(nl.getY(), g.getRealizer(nc.node()).getY(), 1e-6);
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = gl.getEdgeLayout(ec.edge());
      EdgeRealizer er = g.getRealizer(ec.edge());
      // Bend counts must match too, so the extra edge must end with none.
      assertEquals(el.pointCount(), er.bendCount());
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        assertEquals(p.getX(), er.getBend(i).getX(), 1e-6);
        assertEquals(p.getY(), er.getBend(i).getY(), 1e-6);
      }
    }
  }

  @Test
  public void moveLabelModeSnapsToACandidate() {
    Graph2D g = Graph2DTest.sample();
    Graph2DView v = view(g, 400, 300);
    v.fitContent();
    ViewControl vc = new ViewControl(v);
    MoveSelectionMode msm = new MoveSelectionMode();
    vc.setMode(msm);
    // The pushed MoveLabelMode takes over from msm until it hands control back.
    vc.pushMode(new MoveLabelMode(v));
    NodeLabel l = g.getRealizer(g.firstNode()).getLabel();
    assertEquals(NodeLabel.CENTER, l.getPosition());
    // drag the centred label of node a (0,0,40,40) up towards the top border
    drag(v, 20, 20, 20, 8);
    assertEquals(NodeLabel.INTERNAL, l.getModel());
    assertEquals(NodeLabel.TOP, l.getPosition());
    assertEquals(0, l.getLocation().getY(), 1e-9);
    // the mode handed control back to the mode it replaced
    assertTrue(msm.isActive());
    assertSame(v, msm.getActiveView());

    // a mode hands a press on a label to a child mode, which gives control back on release
    ViewMode parent = new ViewMode() {
      public void mousePressed(MouseEvent e) {
        // The press is passed on to the child, so the child starts its drag at once.
        setChild(new MoveLabelMode(), e);
      }
    };
    vc.setMode(parent);
    // Pressed on the label now placed at the top (y 5) and released near the bottom border.
    drag(v, 20, 5, 20, 35);
    assertEquals(NodeLabel.BOTTOM, l.getPosition());
    assertTrue(parent.isActive());
  }

  @Test
  public void aModeHandedBackIsTheCurrentModeAgain() {
    Graph2D g = Graph2DTest.sample();
    Graph2DView v = view(g, 400, 300);
    v.fitContent();
    ViewControl vc = new ViewControl(v);
    MoveSelectionMode msm = new MoveSelectionMode();
    vc.setMode(msm);
    vc.pushMode(new MoveLabelMode(v));
    // a click on empty space hands control back
    drag(v, 300, 200, 300, 200);
    assertSame(msm, vc.getCurrentMode());
    // pushing again and setting a mode take the handed back mode off the view
    vc.pushMode(new MoveLabelMode(v));
    // msm stays off while the new mode is on top.
    assertFalse(msm.isActive());
    drag(v, 300, 200, 300, 200);
    vc.setMode(new MoveSelectionMode());
    // Setting a mode also leaves msm off the view.
    assertFalse(msm.isActive());
    // so a node moves as far as the mouse, not twice as far
    drag(v, 10, 10, 30, 10);
    // a moves from 0 to 20, so only one MoveSelectionMode moved it.
    assertEquals(20, g.getRealizer(g.firstNode()).getX(), 1);
  }

  @Test
  public void popupModeOffersTheMenuOfWhatWasClicked() {
    final List shown = new ArrayList();
    Graph2D g = Graph2DTest.sample();
    Graph2DView v = new Graph2DView(g) {
      // Records the menu's label instead of showing it.
      public void showPopup(JPopupMenu menu, double x, double y) {
        shown.add(menu.getLabel());
      }
    };
    sized(v, 400, 300);
    v.fitContent();
    PopupMode pm = new PopupMode() {
      // Each menu carries a label naming what was clicked.
      JPopupMenu menu(String s) {
        JPopupMenu m = new JPopupMenu(s);
        m.add(new JMenuItem(s));
        return m;
      }

      public JPopupMenu getNodePopup(Node n) {
        return menu("node " + n.index());
      }

      public JPopupMenu getEdgePopup(Edge e) {
        return menu("edge " + e.index());
      }

      public JPopupMenu getPaperPopup(double x, double y) {
        return menu("paper");
      }
    };
    v.addViewMode(pm);
    // A right press at b's centre (220,20) selects b and asks for its node menu.
    mouse(v, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 220, 20);
    assertTrue(g.isSelected(g.getNodeArray()[1]));
    // on the first segment of edge a->b
    mouse(v, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 70, -20);
    assertTrue(g.isSelected(g.edges().edge()));
    assertFalse(g.isSelected(g.getNodeArray()[1]));
    // Clears the selection before the press on empty space at (300,200).
    g.unselectAll();
    mouse(v, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 300, 200);
    // b has index 1 and a->b has index 0; the menus are asked for in press order.
    assertEquals("node 1", shown.get(0));
    assertEquals("edge 0", shown.get(1));
    assertEquals("paper", shown.get(2));
  }

  @Test
  public void viewControlScrollerAndRadialBackground() {
    Graph2D g = Graph2DTest.sample();
    Graph2DView v = view(g, 400, 300);
    final List events = new ArrayList();
    ViewControl vc = new ViewControl(v);
    vc.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // Records the property name and whether a new value came with it.
        events.add(e.getPropertyName() + ":" + (e.getNewValue() != null));
      }
    });
    MoveSelectionMode m1 = new MoveSelectionMode();
    MoveLabelMode m2 = new MoveLabelMode();
    vc.setMode(m1);
    vc.setMode(m2);
    assertSame(m2, vc.getCurrentMode());
    // One event per setMode; the first is named Mode and carries a new value.
    assertEquals(2, events.size());
    assertEquals("Mode:true", events.get(0));
    // Switching deactivates the old mode and activates the new one on the same view.
    assertFalse(m1.isActive());
    assertTrue(m2.isActive());
    assertSame(v, m2.getActiveView());

    // the scroller moves the view until it is stopped
    v.setZoom(1);
    v.setCenter(0, 0);
    Scroller s = new Scroller(v, 0, 0);
    // Direction (100,0) scrolls in x only, so the centre's y stays 0.
    s.setDirection(100, 0);
    Thread t = new Thread(s);
    t.start();
    try {
      Thread.sleep(50);
      s.stopScroller();
      // Waits at most two seconds for the scroller thread after telling it to stop.
      t.join(2000);
    } catch (InterruptedException ex) {
      throw new RuntimeException(ex);
    }
    assertFalse(t.isAlive());
    assertTrue(v.getCenter().getX() > 0);
    assertEquals(0, v.getCenter().getY(), 1e-9);

    // rings around node c (100,150,40,40): start colour inside radius 50, end colour up to 100
    RadialBackgroundRenderer r = new RadialBackgroundRenderer(v);
    r.setCenterNode(g.getNodeArray()[2]);
    r.setRadials(1, 50);
    r.setRadialColors(Color.yellow, Color.cyan);
    v.setBackgroundRenderer(r);
    // Centres the view on c's centre (120,170), so at zoom 1 pixel offsets from the view centre
    // are distances from c's centre.
    v.setCenter(120, 170);
    BufferedImage img = paint(v.getCanvasComponent());
    int cx = v.toViewCoordX(120), cy = v.toViewCoordY(170);
    // 35 pixels out lies inside the 50 radius and shows the start colour.
    assertEquals(Color.yellow.getRGB(), img.getRGB(cx + 35, cy));
    // 75 pixels out lies between 50 and 100 and shows the end colour.
    assertEquals(Color.cyan.getRGB(), img.getRGB(cx + 75, cy));
    // About 156 pixels out, beyond the rings, the plain white background shows.
    assertEquals(Color.white.getRGB(), img.getRGB(cx + 120, cy + 100));
  }
}
