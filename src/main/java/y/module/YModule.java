/*
 * Base class for named graph operations: a subclass implements mainrun and may override init,
 * dispose, isAbortable and createOptionHandler. start stores the graph, then calls init, mainrun
 * and dispose in that order. mainrun can therefore read the graph through getGraph2D and its first
 * view through getGraph2DView. The option handler is created on first request and kept for later
 * calls.
 */
package y.module;

import java.util.Iterator;

import editor.option.OptionHandler;
import y.view.Graph2D;
import y.view.Graph2DView;

/**
 * A unit of work on a graph, such as a layout, with a name, an author, a description and
 * optionally an option handler that configures it. {@link #start(Graph2D)} runs it on a graph
 * in three steps: init, mainrun and dispose.
 */
public abstract class YModule {
  private String moduleName;
  private String moduleAuthor;
  private String moduleDescription;
  /**
   * Set by start or setGraph2D and kept after a run ends.
   */
  private Graph2D graph;
  private OptionHandler optionHandler;

  public YModule(String moduleName, String moduleAuthor, String moduleDescription) {
    this.moduleName = moduleName;
    this.moduleAuthor = moduleAuthor;
    this.moduleDescription = moduleDescription;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getModuleAuthor() {
    return moduleAuthor;
  }

  public String getModuleDescription() {
    return moduleDescription;
  }

  public void setGraph2D(Graph2D graph) {
    this.graph = graph;
  }

  public Graph2D getGraph2D() {
    return graph;
  }

  /**
   * Returns the first Graph2DView registered with the graph, or null when it has none.
   */
  public Graph2DView getGraph2DView() {
    if (graph != null) {
      // Goes through the views in the order of the graph's view iterator and passes over those
      // that are not Graph2DView.
      for (Iterator it = graph.getViews(); it.hasNext();) {
        Object view = it.next();
        if (view instanceof Graph2DView) {
          return (Graph2DView) view;
        }
      }
    }
    return null;
  }

  /**
   * Runs the module on the graph: init, mainrun and dispose, which runs even when mainrun
   * throws.
   */
  public void start(Graph2D graph) {
    setGraph2D(graph);
    // init runs outside the try block, so if init throws, neither mainrun nor dispose runs.
    init();
    try {
      mainrun();
    } finally {
      dispose();
    }
  }

  protected void init() {
  }

  protected abstract void mainrun();

  protected void dispose() {
  }

  /**
   * Whether a run may be aborted; false unless a subclass says otherwise.
   */
  public boolean isAbortable() {
    return false;
  }

  /**
   * Returns a new option handler for the module's options, or null for a module without options.
   */
  protected OptionHandler createOptionHandler() {
    return null;
  }

  /**
   * Returns the module's option handler, created by createOptionHandler on the first call.
   */
  public OptionHandler getOptionHandler() {
    if (optionHandler == null) {
      // A null result is not cached, so a module without options calls createOptionHandler again
      // on every request.
      optionHandler = createOptionHandler();
    }
    return optionHandler;
  }
}
