/*
 * Exposes a force-directed (organic) layouter as a dialog-driven module. A layouter is created
 * lazily and shared by all methods. createOptionHandler fills the dialog with that layouter's
 * current values, init copies the confirmed values back, and mainrun only runs the layout, so it
 * depends on init having been called first. The string constants serve as the shared option keys,
 * which keeps the dialog and init in step.
 */
package y.module;

import y.layout.organic.OrganicLayouter;
import editor.option.OptionHandler;

/**
 * Module implementation that wraps the y.layout.organic.OrganicLayouter.
 * 
 * 
 * @see y.layout.organic.OrganicLayouter
 */
public class OrganicLayoutModule extends LayoutModule
{

	/**
	 * Each option key is written in the dialog and read back in init; using the constants on both
	 * sides keeps the lookups matching.
	 */
	private static final String INITIAL_PLACEMENT_OPTION = "Initial Placement";
	private static final String INITIAL_PLACEMENT_ITEM_AS_IS = "As Is";
	private static final String INITIAL_PLACEMENT_ITEM_RANDOM = "Random";
	private static final String INITIAL_PLACEMENT_ITEM_SINGLE_POINT = "at (0,0)";
	
	private static final String PREFERRED_EDGE_LENGTH_OPTION = "Preferred Edge Length";
	
	private static final String SPHERE_OF_ACTION_OPTION = "Sphere of Action";
	private static final String SPHERE_OF_ACTION_ITEM_ALL = "all";
	private static final String SPHERE_OF_ACTION_ITEM_MAINLY_SELECTION = "mainly selection";
	private static final String SPHERE_OF_ACTION_ITEM_ONLY_SELECTION = "only selection";
	
	private static final String GRAVITY_FACTOR_OPTION = "Gravity Factor";
	private static final String OBEY_NODE_SIZES_OPTION = "Obey Node Sizes";
	private static final String ACTIVATE_TREE_BEAUTIFIER_OPTION = "Activate Tree Beautifier";
	private static final String ITERATION_FACTOR_OPTION = "Iteration Factor";
	private static final String ACTIVATE_DETERMINISTIC_MODE_OPTION = "Activate Deterministic Mode";
	private static final String MAX_DURATION_OPTION = "Maximal Duration (sec)";
	
	/**
	 * Array position is the value exchanged with the layouter: getInitialPlacement picks the
	 * preselected entry, and getIndex turns a choice back into a number. For example, "Random"
	 * gives 1. Reordering entries changes the meaning.
	 */
	private static final String[] initialPlacementNames = { 
		INITIAL_PLACEMENT_ITEM_SINGLE_POINT, INITIAL_PLACEMENT_ITEM_RANDOM, INITIAL_PLACEMENT_ITEM_AS_IS
	};
	
	/**
	 * Same index mapping as above: "only selection" gives 2 for setSphereOfAction.
	 */
	private static final String[] sphereOfActionNames = { 
		SPHERE_OF_ACTION_ITEM_ALL, SPHERE_OF_ACTION_ITEM_MAINLY_SELECTION, SPHERE_OF_ACTION_ITEM_ONLY_SELECTION		
	};

	private OrganicLayouter layouter;

	public OrganicLayoutModule() {
		super("Organic", "Example Labs", "Wrapper for OrganicLayouter");
	}

	/**
	 * Returns a new option handler that contains all options that affect the layout mode.
	 * 
	 * @return a new option handler for the mode
	 */
	protected OptionHandler createOptionHandler() {
		ensureLayouter();
		OptionHandler opt = new OptionHandler(getModuleName());

		opt.useSection("Basic");
		// The dialog limits edge length to 20..500 and the gravity factor below to 0.0..2.0.
		opt.addInt(PREFERRED_EDGE_LENGTH_OPTION, layouter.getPreferredEdgeLength(), 20, 500);
		opt.addEnum(INITIAL_PLACEMENT_OPTION, initialPlacementNames, layouter.getInitialPlacement());
		
		opt.addEnum(SPHERE_OF_ACTION_OPTION, sphereOfActionNames, layouter.getSphereOfAction());

		opt.addDouble(GRAVITY_FACTOR_OPTION, layouter.getGravityFactor(), 0.0d, 2.0d);
		opt.addBool(OBEY_NODE_SIZES_OPTION, layouter.getObeyNodeSize());

		opt.addDouble(ITERATION_FACTOR_OPTION, layouter.getIterationFactor());
		// Duration is shown in whole seconds by integer division, e.g. 30500 becomes 30; init
		// multiplies by 1000, so sub-second parts are lost after a round trip.
		opt.addInt(MAX_DURATION_OPTION, (int) (layouter.getMaximumDuration() / 1000L));

		opt.useSection("Mode");
		opt.addBool(ACTIVATE_TREE_BEAUTIFIER_OPTION, layouter.getActivateTreeBeautifier());
		opt.addBool(ACTIVATE_DETERMINISTIC_MODE_OPTION, layouter.getActivateDeterministicMode());
		
		return opt;
	}

	/**
	 * This method applies the options specified in the dialog to the layout
	 * algorithm.
	 */
	protected void init() {
		ensureLayouter();
		OptionHandler opt = getOptionHandler();

		layouter.setPreferredEdgeLength(opt.getInt(PREFERRED_EDGE_LENGTH_OPTION));
		layouter.setMaximumDuration(1000 * opt.getInt(MAX_DURATION_OPTION));
		layouter.setInitialPlacement(OptionHandler.getIndex(initialPlacementNames, opt.getString(INITIAL_PLACEMENT_OPTION)));
		layouter.setSphereOfAction(OptionHandler.getIndex(sphereOfActionNames, opt.getString(SPHERE_OF_ACTION_OPTION)));
		layouter.setGravityFactor(opt.getDouble(GRAVITY_FACTOR_OPTION));
		layouter.setObeyNodeSize(opt.getBool(OBEY_NODE_SIZES_OPTION));
		layouter.setIterationFactor(opt.getDouble(ITERATION_FACTOR_OPTION));
		layouter.setActivateTreeBeautifier(opt.getBool(ACTIVATE_TREE_BEAUTIFIER_OPTION));
		layouter.setActivateDeterministicMode(opt.getBool(ACTIVATE_DETERMINISTIC_MODE_OPTION));
	}

	/**
	 * This method performs the actual layout on the current graph, using the
	 * specified graph layout algorithm.
	 */
	protected void mainrun()
	{
		// Does not read options itself; the values come from init.
		ensureLayouter();
		launchLayouter(layouter);
	}
	
	/**
	 * Clearing the field makes ensureLayouter build a new layouter with default settings on next
	 * use.
	 */
	protected void dispose() {
		layouter = null;
	}
	
 	private void ensureLayouter() {
        if (layouter == null) {
            layouter = new OrganicLayouter();
        }
    }
}
