package y.view;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import y.base.Edge;
import y.base.Node;

/**
 * Implementation and blueprint for <code>ViewMode</code>s that
 * show popup menus.
 */
public abstract class PopupMode extends ViewMode {
  private PopupMenuListener popupMenuListener;
  /**
   * Starts true, so the first call to reactivateParent() after construction only clears it. Only a
   * call made while this is false reaches the parent mode, and every call leaves it false.
   */
  private boolean skipReactivateParent = true;
  /**
   * True from the start of showPopupAt until the menu closes, or until the menu turns out to be
   * null or empty.
   */
  private boolean popupShowing = false;
  private boolean selectSubject = true;

  /**
   * Instantiates a new <code>PopupMode</code> for a <code>ViewMode</code>
   * that has not been added to a <code>ViewContainer</code> yet.
   */
  public PopupMode() {
  }

  /**
   * Instantiates a new <code>PopupMode</code> for a
   * given <code>ViewContainer</code>.
   * @param view the <code>ViewContainer</code> to be managed by this
   * <code>ViewMode</code>.
   */
  public PopupMode(ViewContainer view) {
    super(view);
  }
  
  /**
   * Overridden to trigger popup menu for the graph element
   * that is under the cursor when the event is a popup trigger
   * or the pressed button was the right mouse button.
   */
  public void mousePressed(MouseEvent e) {
    // A right-button press opens the menu even when the platform does not mark the press as the
    // popup trigger.
    if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
      showPopupAt(translateX(e.getX()), translateY(e.getY()));
    }
    // A menu is open, so the reactivateParent() call from mouseReleased is skipped. The parent is
    // then reactivated once, by the listener, when the menu closes.
    if (popupShowing) {
      skipReactivateParent = true;
    }
  }

  /**
   * Reactivates the parent mode unless this call is to be skipped,
   * and marks the situation as "handled".
   */
  public void reactivateParent() {
    if (!skipReactivateParent) {
      // reactivation from one of the PopupMenuListeners...
      super.reactivateParent();
    }
    skipReactivateParent = false;
  }

  /**
   * Overridden to ensure that exactly one call to
   * <code>reactivateParent()</code> has been made.
   */
  public void mouseReleased(MouseEvent e) {
    reactivateParent();
  }

  /**
   * Displays the context menu.
   * @param worldX the x-coordinate of the popup location.
   * @param worldY the y-coordinate of the popup location.
   */
  void showPopupAt(double worldX, double worldY) {
    // Set before any menu is built; every branch that shows nothing resets it.
    popupShowing = true;
    
    Graph2D g = getGraph2D();
    JPopupMenu menu;

    /**
     * The PopupMenuListener used for popups.
     */
    PopupMenuListener l = new PopupMenuListener() {
        public void popupMenuCanceled(PopupMenuEvent pe) { }
        public void popupMenuWillBecomeVisible(PopupMenuEvent pe) { }
        public void popupMenuWillBecomeInvisible(PopupMenuEvent pe) {
          popupShowing = false;
          reactivateParent();
        }
      };

    // Hits are tried in a fixed order: node, bend, edge, edge label. The first hit decides the
    // menu, and the method returns.
    HitInfo hitInfo = getHitInfo(worldX, worldY);
    Node v = hitInfo.getHitNode();
    // With two or more nodes selected, a hit node gets no node menu. The checks fall through and,
    // if nothing else was hit, end at the selection menu.
    if(v != null && g.selectedNodes().size() <= 1) {
      menu = getNodePopup(v);
      // A null or empty menu counts as no menu. Nothing is shown, and reactivateParent() is called
      // here because no listener will ever fire.
      if(menu != null && menu.getComponentCount() != 0) {
        menu.addPopupMenuListener(l);
        // The hit node becomes the only selection, and the views are repainted before the menu
        // appears.
        if(selectSubject) {
          g.unselectAll();
          g.setSelected(v, true);
          g.updateViews();
        }

        view.showPopup(menu, worldX, worldY);
      } else {
        popupShowing = false;
        reactivateParent();
      }
      return;
    }

    Bend b = hitInfo.getHitBend();
    if (b != null) {
      menu = getBendPopup(b);
      if(menu != null && menu.getComponentCount() != 0) {
        menu.addPopupMenuListener(l);
        if(selectSubject) {
          g.unselectAll();
          b.setSelected(true);
          g.updateViews();
        }

        view.showPopup(menu, worldX, worldY);
      } else {
        popupShowing = false;
        reactivateParent();
      }
      return;
    }

    Edge e = hitInfo.getHitEdge();
    if (e != null) {
      menu = getEdgePopup(e);
      if(menu != null && menu.getComponentCount() != 0) {
        menu.addPopupMenuListener(l);
        if(selectSubject) {
          g.unselectAll();
          g.setSelected(e, true);
          g.updateViews();
        }

        view.showPopup(menu, worldX, worldY);
      } else {
        popupShowing = false;
        reactivateParent();
      }
      return;
    }

    EdgeLabel label = hitInfo.getHitEdgeLabel();
    if (label != null) {
      menu = getEdgeLabelPopup(label);
      if(menu != null && menu.getComponentCount() != 0) {
        menu.addPopupMenuListener(l);
        if(selectSubject) {
          g.unselectAll();
          // An edge label is selected through its owner, not directly.
          label.getOwner().setSelected(true);
          g.updateViews();
        }

        view.showPopup(menu, worldX, worldY);
      } else {
        popupShowing = false;
        reactivateParent();
      }
      return;
    }

    // Reached only when no element was hit, or when a node was hit while several nodes were
    // selected.
    if (g.isSelectionEmpty()) {
      // nothing is selected, show paper menu
      menu = getPaperPopup(worldX, worldY);
    } else {
      menu = getSelectionPopup(worldX, worldY);
    }
    
    if(menu != null && menu.getComponentCount() != 0) {
      menu.addPopupMenuListener(l);
      view.showPopup(menu, worldX, worldY);
    } else {
      popupShowing = false;
      reactivateParent();
    } 
  }

  /**
   * Returns the popup menu for a node.
   * <p>
   * The default implementation returns an empty
   * JPopupMenu instance. Override this method
   * to provide a different popup menu and make
   * sure that it is not empty.
   * </p>
   * @param v the node for which the menu is requested.
   * @return the menu or <code>null</code>.
   */
  public JPopupMenu getNodePopup(Node v) { return new JPopupMenu(); }

  /**
   * Returns the popup menu for a bend.
   * <p>
   * The default implementation returns an empty
   * JPopupMenu instance. Override this method
   * to provide a different popup menu and make 
   * sure that it is not empty.
   * </p>
   * @param b the bend for which the menu is requested.
   * @return the menu or <code>null</code>.
   */
  public JPopupMenu getBendPopup(Bend b) { return new JPopupMenu(); }

  /**
   * Returns the popup menu for a edge.
   * <p>
   * The default implementation returns an empty
   * JPopupMenu instance. Override this method
   * to provide a different popup menu and make
   * sure that it is not empty.
   * </p>
   * @param e the edge for which the menu is requested.
   * @return the menu or <code>null</code>.
   */
  public JPopupMenu getEdgePopup(Edge e) { return new JPopupMenu(); }

  /**
   * Returns the popup menu for the paper of the graph drawing.
   * <p>
   * The default implementation returns an empty
   * JPopupMenu instance. Override this method
   * to provide a different popup menu and make
   * sure that it is not empty.
   * </p>
   * @param worldX the x-coordinate of the last mouse pressed position.
   * @param worldY the y-coordinate of the last mouse pressed position.
   * @return the menu or <code>null</code>.
   */
  public JPopupMenu getPaperPopup(double worldX, double worldY) { return new JPopupMenu(); }

  /**
   * Returns the popup menu for a selection of graph elements.
   * <p>
   * The default implementation returns an empty
   * JPopupMenu instance. Override this method
   * to provide a different popup menu and make
   * sure that it is not empty.
   * </p>
   * <p>
   * This method is only called if no graph element
   * was hit and the selection is not empty.
   * </p>
   * @param worldX the x-coordinate of the last mouse pressed position.
   * @param worldY the y-coordinate of the last mouse pressed position.
   * @return the menu or <code>null</code>.
   */
  public JPopupMenu getSelectionPopup(double worldX, double worldY) { return new JPopupMenu(); }

  /**
   * Returns the popup menu for a edge label.
   * <p>
   * The default implementation returns an empty
   * JPopupMenu instance. Override this method
   * to provide a different popup menu and make
   * sure that it is not empty.
   * </p>
   * @param label the label for which the menu is requested.
   * @return the menu or <code>null</code>.
   */
  public JPopupMenu getEdgeLabelPopup(EdgeLabel label) { return new JPopupMenu(); }

  /**
   * Enables or disables automatic selection of the subject of
   * the popup.
   *
   * <p>
   * If enabled, the popup will always operate on a single 
   * selection of a single graph element. So, after the popup 
   * has been triggered, the subject of the popup is explicitly
   * set to be the single selected element.
   * </p>
   * <p>
   * If disabled, it is up to the popup implementation
   * to select the desired object from the found subject
   * of the popup and the actual complete selection.
   * </p>
   * <p>
   * By default, this mode is enabled.
   * </p>
   * @param b whether to enable this mode or not.
   */
  public void setSelectSubject(boolean b) {
    this.selectSubject = b;
  }

  /**
   * Returns whether or not the subject of a popup will be automatically
   * selected.
   * @see #setSelectSubject(boolean)
   */
  public boolean getSelectSubject() {
    return selectSubject;
  }

}
