/*
 * Configures a graph transformer from user options and launches it on the graph or the selection.
 * The transformer is a single field reused across runs, so createOptionHandler seeds its options
 * from whatever values the last mainrun left on it. mainrun copies each option into the
 * transformer. When best-fit rotation is requested together with the Rotate operation, it replaces
 * the entered angle with one computed from the graph and the current view size.
 */
package y.module;

import java.awt.Dimension;

import y.layout.transformer.GraphTransformer;
import editor.option.OptionHandler;

/**
 * Option handler module for mirroring, rotating or scaling a graph or subgraph.
 */
public class GraphTransformerModule extends LayoutModule {
  /**
   * Records whether the last run used best-fit rotation and seeds the initial state of that
   * checkbox.
   */
  private boolean                 bestFitRotation = false;
  private GraphTransformer        transformer = new GraphTransformer();
  private static String[]         operations = new String[] {
                                                  "Mirror on X-axis",
                                                  "Mirror on Y-axis",
                                                  "Rotate",
                                                  "Scale"
                                                };


  public GraphTransformerModule () {
    super ("Graph Transformer", "Jordan Smith", "Mirrors or rotates a (sub-)graph");
  }

  
  public OptionHandler createOptionHandler() {
    OptionHandler op = new OptionHandler (getModuleName());
    op.addEnum  ("Operation", operations, transformer.getOperation());
    op.addInt   ("Rotation angle", (int)transformer.getRotationAngle(), -360, 360).
        setTipText ("Rotation parameter: Clockwise rotation angle");
    op.addBool  ("Apply best fit Rotation", bestFitRotation).
        setTipText ("Rotation parameter: choose best fit angle");

    // Only the X scale factor seeds this option, while mainrun sets a single factor back through
    // setScaleFactor.
    op.addDouble("Scale factor", transformer.getScaleFactorX(), 0.1, 10.0).
        setTipText ("Scale parameter: Scale factor");
    op.addBool  ("Scale node size", transformer.getScaleNodeSize()).
        setTipText ("Scale parameter: Is scaling of node size desired");
    
    op.addBool  ("Act only on selection", false);
    return op;
  }

  
  public void mainrun() {
    OptionHandler op = getOptionHandler();

    transformer.setOperation (op.getEnum("Operation"));
    transformer.setRotationAngle (op.getInt("Rotation angle"));
    transformer.setScaleFactor (op.getDouble("Scale factor"));
    transformer.setScaleNodeSize (op.getBool("Scale node size"));
    transformer.setSubgraphLayouterEnabled (op.getBool("Act only on selection"));

    // The operation is matched by its display string, so this literal must stay equal to the
    // Rotate entry in operations.
    if (op.getBool("Apply best fit Rotation") && op.get("Operation").equals("Rotate")) {
      bestFitRotation = true;
      Dimension d = getGraph2DView().getSize();
      // Overrides the angle that was set above from the Rotation angle option.
      transformer.setRotationAngle (GraphTransformer.
          findBestFitRotationAngle( getGraph2D(), d.width, d.height));
    } else
      bestFitRotation = false;
    
    launchLayouter (transformer);
  }
}
