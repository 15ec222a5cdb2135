package y.view;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Stack;

import y.base.YCursor;
import y.base.YList;

/**
 * A view control is responsible for creating, maintaining and
 * organizing the used ViewModes in the built in application UI.
 */
public class ViewControl implements ViewChangeListener {
  /** The stack of previously current modes. */
  private Stack modeStack = new Stack();
  /** The current view mode that receives events first. */
  private ViewMode currentMode;
  /** The current view object whose viewmodes are affected first. */
  private Graph2DView currentView;
  /** The YList with all registered modes. */
  private YList modes = new YList();
  /** The ViewContainer whose modes are affected by change events. */
  protected ViewContainer vc;
  /**
   * Sends the "Mode" property events fired by setToCurrent.
   */
  private PropertyChangeSupport changeSupport;

  /**
   * Instantiates with a null <code>currentMode</code>.
   */
  public ViewControl() {
    this.currentMode = null;
    changeSupport = new PropertyChangeSupport(this);
  }

  /**
   * Instantiates with a null <code>currentMode</code> and immediately
   * sets a viewcontainer.
   * 
   * @see #setViewContainer
   */
  public ViewControl(ViewContainer vc) {
    this();
    setViewContainer(vc);
  }

  /**
   * Returns the registered {@link ViewContainer instance}.
   * 
   * @see #setViewContainer
   */
  public ViewContainer getViewContainer() {
    return vc;
  }

  /**
   * Hook up this class to act as the view control for the
   * <code>ViewContainer</code> argument.
   */
  public void setViewContainer(ViewContainer vc) {
    // The old container is dropped first, so the current mode is removed from the old view before
    // a new view is taken.
    if (this.vc != null) {
      dropViewContainer();
    }
    if (vc != null) {
      vc.addViewChangeListener(this);
      this.vc = vc;
      // Only a Graph2DView can become the current view. Any other view leaves it null.
      this.currentView = null;
      View v = vc.getCurrentView();
      if (v != null && v instanceof Graph2DView) {
        this.currentView = (Graph2DView) v;
      }
      // This re-installs the existing mode on the new view. Because old and new are the same
      // object, PropertyChangeSupport sends no "Mode" event.
      if ((currentView != null) && (currentMode != null)) {
        setToCurrent(currentMode);
      }
    }
  }

  /**
   * Disconnects this view control from its viewcontainer and thereby
   * also removes the current viewmode from the current view.
   * 
   * @see #setViewContainer
   */
  public void dropViewContainer() {
    if (vc != null) {
      vc.removeViewChangeListener(this);
    }
    vc = null;
    if (currentView != null) {
      currentView.removeViewMode(getCurrentMode());
    }
  }

  /**
   * Removes the top-most viewmode from the stack and sets it as the
   * currentmode.
   */
  public void popMode() {
    // Stack.pop throws EmptyStackException when nothing was pushed, including right after setMode.
    // The popped entry may be null if no mode was current at the push, and activation skips a null
    // mode.
    setToCurrent((ViewMode) (modeStack.pop()));
  }

  /**
   * Pushes the current mode to the stack and sets a new viewmode as the
   * currentmode.
   * 
   * @see #popMode
   * @see #setMode
   */
  public void pushMode(ViewMode mode) {
    mode.setPushed(true);
    // A null current mode is pushed as well, so a pop can restore "no mode".
    modeStack.push(getCurrentMode());
    setToCurrent(mode);
  }

  /**
   * Sets the current mode to <code>mode</code> and automatically
   * clears the modestack.
   */
  public void setMode(ViewMode mode) {
    setToCurrent(mode);
    modeStack.clear();
  }

  /**
   * Sets the control to the mode <code>mode</code> and sends out events
   * to deactivate the old mode accordingly.
   */
  protected void setToCurrent(ViewMode mode) {
    // Order: the old mode is deactivated, then listeners get the old and new values, then the new
    // mode is activated. Listeners therefore run before the new mode is active.
    if (getCurrentMode() != null) {
      deactivateMode(currentView, currentMode);
    }
    changeSupport.firePropertyChange("Mode", currentMode, mode);
    currentMode = mode;
    activateMode(currentView, currentMode);
  }

  /**
   * Returns the current active mode. A pushed mode that handed control back to the mode it
   * replaced ({@link ViewMode#reactivateParent()}) leaves that mode current again.
   */
  public ViewMode getCurrentMode() {
    while (currentMode != null && !currentMode.isActive() && !modeStack.isEmpty()
        && modeStack.peek() != null && ((ViewMode) modeStack.peek()).isActive()) {
      currentMode = (ViewMode) modeStack.pop();
    }
    return currentMode;
  }

  /**
   * Add a viewmode to the register.
   */
  public void add(ViewMode mode) {
    modes.addLast(mode);
  }

  /**
   * Remove a viewmode from the register.
   */
  public void remove(ViewMode mode) {
    modes.remove(mode);
  }

  /**
   * Returns a cursor over all viewModes.
   */
  public YCursor getModes() {
    return modes.cursor();
  }

  /**
   * Reacts to a <code>ViewChangeEvent</code> by changing the active
   * <code>View</code>.
   * <p>
   * The current mode is deactivated on the old view. If the argument
   * <code>view</code> is a <code>Graph2DView</code>, it is registered as
   * the current view and the current mode is activated on it.
   * </p>
   */
  public void currentViewChanged(View view) {
    // The mode is detached from the old view first. A view that is not a Graph2DView leaves no
    // current view, so the mode stays inactive until a Graph2DView becomes current.
    deactivateMode(currentView, getCurrentMode());
    if (view instanceof Graph2DView) {
      currentView = (Graph2DView) view;
      activateMode(currentView, currentMode);
    } else {
      currentView = null;
    }
  }

  /**
   * Activates a given mode.
   * <p>
   * The order of events is: View.addViewMode, View.setActiveView,
   * Viewmode.activate
   * </p>
   * <p>
   * The first one adds the mode to this view, the second makes the mode
   * know, whose associated view it is, the last sets it active
   * </p>
   */
  protected static void activateMode(Graph2DView view, ViewMode mode) {
    if ((view != null) && (mode != null)) {
      // The mode is added and told its view before activate(true), so it is activated while
      // already knowing its view.
      view.addViewMode(mode);
      mode.setActiveView(view);
      mode.activate(true);
    }
  }

  /**
   * Deactivates a given mode.
   * <p>
   * The order of events is: View.removeViewMode, Viewmode.activate
   * </p>
   */
  protected static void deactivateMode(Graph2DView view, ViewMode mode) {
    // Without a view or a mode there is nothing to detach, so nothing is told to deactivate either.
    if (view == null || mode == null) {
      return;
    }

    view.removeViewMode(mode);
    mode.activate(false);
  }

  public void addPropertyChangeListener(
      PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }
}
