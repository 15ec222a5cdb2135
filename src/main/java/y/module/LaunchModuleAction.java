package y.module;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import editor.option.OptionHandler;
import y.view.ViewContainer;

/**
 * Action that launches a {@link y.module.YModule} on the current view.
 * <code>LaunchModuleAction</code> provides a default behaviour: get the
 * {@link y.module.YModule}'s {@link editor.option.OptionHandler OptionHandler}
 * from the module; if none is available, just run the 
 * {@link y.module.YModule}; otherwise show the 
 * {@link editor.option.OptionHandler OptionHandler} on screen and execute the 
 * module, if the dialog has been confirmed by the user.
 */
public class LaunchModuleAction extends AbstractAction {

  /**
   * Read on every action, so the module always runs on whichever view is current at that moment.
   */
  YModule module;
  ViewContainer viewContainer;


  /**
   * Create a new LaunchModuleAction to run the specified 
   * <code>YModule</code> on the current view of the given {@link ViewContainer}.
   * 
   * @param vc current <code>ViewContainer</code>
   * @param module the <code>YModule</code> to execute
   */
  public LaunchModuleAction(ViewContainer vc, YModule module) {
    super(module.getModuleName());
    this.module = module;
    this.viewContainer = vc;
  }

  public void actionPerformed(ActionEvent e) {		
    module.setGraph2D(viewContainer.getCurrentView().getGraph2D());
    OptionHandler opt = module.getOptionHandler();

    JFrame parent = null;
    // The parent stays null if the root is not a JFrame, or if getRoot finds no root.
    Component c = SwingUtilities.getRoot(viewContainer.getCurrentView().getComponent());
    if(c instanceof JFrame) {
      parent = (JFrame)c;
    }
    // A module with no options runs at once. A cancelled dialog runs nothing.
    if (opt == null || opt.showEditor(parent)) {
      module.start(viewContainer.getCurrentView().getGraph2D());
    }
  }

}
