/*
 * Drags the selected nodes and bends with the left mouse button. The press decides what is
 * dragged, each drag event moves the selection by the distance since the previous event, and the
 * release reports the total move and hands control back through reactivateParent. The moving flag
 * links these steps: only a press on a node or bend starts a move, and init clears the flag
 * whenever the mode is activated.
 */
package y.view;

/**
 * Moves the selection: a left press on a node or bend selects it (alone, if it was not selected
 * yet) and a press on empty space clears the selection. Dragging moves all selected nodes and
 * bends along, and the edges follow their nodes. On release
 * {@link #selectionMovedAction(double, double, double, double)} is called and the parent mode gets
 * control back.
 */
public class MoveSelectionMode extends ViewMode {
  /**
   * The press point is kept for the total displacement; the last point gives the step of each drag
   * event.
   */
  private double pressX, pressY, lastX, lastY;
  private boolean moving;

  public MoveSelectionMode() {
  }

  public MoveSelectionMode(ViewContainer vc) {
    super(vc);
  }

  public void init() {
    moving = false;
  }

  public void mousePressedLeft(double x, double y) {
    pressX = lastX = x;
    pressY = lastY = y;
    Graph2D g = getGraph2D();
    HitInfo hit = getHitInfo(x, y);
    moving = true;
    // A bend is tested before a node, so a bend lying over a node is what gets selected.
    if (hit.getHitBend() != null) {
      if (!hit.getHitBend().isSelected()) {
        g.unselectAll();
        hit.getHitBend().setSelected(true);
      }
    } else if (hit.getHitNode() != null) {
      // A press on an element that is already selected keeps the rest of the selection, so a whole
      // group can be dragged.
      if (!g.isSelected(hit.getHitNode())) {
        g.unselectAll();
        g.setSelected(hit.getHitNode(), true);
      }
    } else {
      g.unselectAll();
      // A press on empty space clears the selection and starts no move, so the drags and the
      // release that follow change nothing.
      moving = false;
    }
    g.updateViews();
  }

  public void mouseDraggedLeft(double x, double y) {
    if (moving) {
      Graph2D g = getGraph2D();
      // The step is measured from the previous event: a press at (10,10) and drags to (15,12) and
      // then (20,20) move the selection by (5,2) and then by (5,8).
      g.moveNodes(g.selectedNodes(), x - lastX, y - lastY);
      g.moveBends(g.selectedBends(), x - lastX, y - lastY);
      lastX = x;
      lastY = y;
      view.updateView();
    }
  }

  public void mouseReleasedLeft(double x, double y) {
    if (moving) {
      moving = false;
      // With the example above, a release at (20,20) passes dx=10 and dy=10 together with the
      // point (20,20).
      selectionMovedAction(x - pressX, y - pressY, x, y);
      view.updateWorldRect();
      getGraph2D().updateViews();
    }
    // Runs even when nothing moved, so every release ends this mode.
    reactivateParent();
  }

  /**
   * Called after a move with the total displacement and the release point; does nothing here.
   */
  protected void selectionMovedAction(double dx, double dy, double x, double y) {
  }
}
