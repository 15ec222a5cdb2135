/*
 * Checks that LaunchModuleAction shows a module's option dialog before running the module. A
 * refused dialog leaves the module unrun and the graph untouched; a confirmed one runs it once
 * against the view the action was built with. RotateModule's handler skips the real dialog,
 * returns the confirm flag and counts its runs, while a module with no option handler runs
 * straight away.
 */
package y.module;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JComponent;

import org.junit.Test;

import editor.option.OptionHandler;
import y.layout.transformer.GraphTransformer;
import y.view.Graph2D;
import y.view.Graph2DView;

public class LaunchModuleActionTest {

  /** Rotates the graph by the angle from its option dialog, which answers as told. */
  static class RotateModule extends LayoutModule {
    /**
     * What the stubbed dialog answers; the test flips it between the two presses.
     */
    boolean confirm;
    int runs;

    RotateModule() {
      super("Rotate", "test", "rotates");
    }

    protected OptionHandler createOptionHandler() {
      OptionHandler oh = new OptionHandler(getModuleName()) {
        protected boolean showDialog(Frame parent, JComponent editor) {
          return confirm;
        }
      };
      // Defaults to 180, so a confirmed run turns the graph half a turn.
      oh.addInt("Angle", 180, -360, 360);
      return oh;
    }

    protected void mainrun() {
      runs++;
      GraphTransformer t = new GraphTransformer();
      t.setOperation(GraphTransformer.ROTATE);
      t.setRotationAngle(getOptionHandler().getInt("Angle"));
      launchLayouter(t);
    }
  }

  @Test
  public void confirmedDialogRunsTheModuleCancelledLeavesTheGraph() {
    Graph2D g = LayoutModulesTest.graph8();
    Graph2DView view = new Graph2DView(g);
    RotateModule m = new RotateModule();
    LaunchModuleAction action = new LaunchModuleAction(view, m);
    // The action takes its name from the module name.
    assertEquals("Rotate", action.getValue(javax.swing.Action.NAME));
    double[] before = LayoutModulesTest.centers(g);

    m.confirm = false;
    action.actionPerformed(null);
    assertEquals(0, m.runs);
    assertTrue(LayoutModulesTest.sameCenters(before, LayoutModulesTest.centers(g), 0, 8));

    m.confirm = true;
    action.actionPerformed(null);
    assertEquals(1, m.runs);
    assertSame(view, m.getGraph2DView());
    // Node 0 starts at x 0 and node 7 at x 70, so after the turn node 0 lies 70 to the right of
    // node 7.
    double[] after = LayoutModulesTest.centers(g);
    // half a turn: the first and last node change places relative to each other
    assertEquals(before[14] - before[0], after[0] - after[14], 1e-3);
  }

  @Test
  public void moduleWithoutOptionsRunsAtOnce() {
    final int[] runs = new int[1];
    YModule m = new YModule("Count", "test", "counts") {
      protected void mainrun() {
        runs[0]++;
      }
    };
    Graph2D g = LayoutModulesTest.graph8();
    new LaunchModuleAction(new Graph2DView(g), m).actionPerformed(null);
    assertEquals(1, runs[0]);
    // The module is bound to the view's graph before its run.
    assertSame(g, m.getGraph2D());
  }
}
