/*
 * Exposes a circular layouter's settings as an option handler and applies the chosen values before
 * running it. createOptionHandler seeds each option from a freshly built layouter and its cycle
 * and balloon sub-layouters. mainrun builds another new layouter, reads the options back by the
 * same names, and launches it. The option names are the only link between the two methods, so
 * renaming one side alone breaks the lookup.
 */
package y.module;

import y.layout.circular.CircularLayouter;
import y.layout.circular.SingleCycleLayouter;
import y.layout.tree.BalloonLayouter;
import editor.option.OptionHandler;

/**
 * Implements the functionality of the circular layout algorithm
 * as a <i>YFiles</i> option handler module.
 *
 */
public class CircularLayoutModule extends LayoutModule {
  
  /**
   * Display names for the style enum; mainrun matches the selected string against the first two
   * entries, and any other choice, the third included, selects the single-cycle style.
   */
  static final String[] layoutStyles = { "BCC Compact", "BCC Isolated", "Single Cycle" };

  
  public CircularLayoutModule() {
    super("Circular", "Jordan Smith", "Circular Layout");
  }
  
  
  public OptionHandler createOptionHandler() {
    CircularLayouter cl = new CircularLayouter();
    SingleCycleLayouter scl = cl.getSingleCycleLayouter();
    BalloonLayouter bl = cl.getBalloonLayouter();

    OptionHandler op = new OptionHandler(getModuleName());
    
    op.useSection("General");
    op.addEnum("Layout Style", layoutStyles, cl.getLayoutStyle());
    op.addBool("Act on selection only", false);
    
    op.useSection("Cycle");
    op.addInt("Minimal Node Distance", scl.getMinimalNodeDistance(), 0, 999);
    op.addBool("Choose radius automatically", scl.getAutomaticRadius());
    // The layouter's radius is cast to int because the option is integer-valued, and the 50 to 800
    // range bounds what the user can enter.
    op.addInt("Fixed radius", (int) scl.getFixedRadius(), 50, 800);
    
    op.useSection("Tree");
    op.addInt("Preferred Child Wedge", bl.getPreferredChildWedge(), 1, 359);
    op.addInt("Minimal Edge Length", bl.getMinimalEdgeLength(), 5, 400);
    // Although listed under Tree, this value is read from and later written to the circular
    // layouter itself, not the balloon layouter.
    op.addInt("Maximal Deviation Angle", cl.getMaximalDeviationAngle(), 10, 360);
    op.addDouble("Compactness Factor", bl.getCompactnessFactor(), 0.1, 0.9);
    op.addBool("Allow Overlaps", bl.getAllowOverlaps()).setTipText("Activating this feature allows more compact layouts, but nodes may overlap");

    return op;
  }
  
  
  public void mainrun() {
    OptionHandler op = getOptionHandler();
    
    CircularLayouter cl = new CircularLayouter();
    SingleCycleLayouter scl = cl.getSingleCycleLayouter();
    BalloonLayouter bl = cl.getBalloonLayouter();

    if ( op.getString("Layout Style").equals( "BCC Compact" ) ) {
      cl.setLayoutStyle( CircularLayouter.BCC_COMPACT );
    } else if ( op.getString("Layout Style").equals( "BCC Isolated" ) ) {
      cl.setLayoutStyle( CircularLayouter.BCC_ISOLATED );
    } else {
      cl.setLayoutStyle( CircularLayouter.SINGLE_CYCLE );
    }
    cl.setSubgraphLayouterEnabled(op.getBool("Act on selection only"));
    cl.setMaximalDeviationAngle(op.getInt("Maximal Deviation Angle"));
    scl.setMinimalNodeDistance(op.getInt("Minimal Node Distance"));
    scl.setAutomaticRadius(op.getBool("Choose radius automatically"));
    // The fixed radius is passed on even when automatic radius is chosen, so the layouter always
    // receives both settings.
    scl.setFixedRadius(op.getInt("Fixed radius"));
    bl.setPreferredChildWedge(op.getInt("Preferred Child Wedge"));
    bl.setMinimalEdgeLength(op.getInt("Minimal Edge Length"));
    bl.setCompactnessFactor(op.getDouble("Compactness Factor"));
    bl.setAllowOverlaps(op.getBool("Allow Overlaps"));

    launchLayouter(cl);
  }
}
