/*
 * Lets the user configure and run a layered (hierarchic) graph layout from an option dialog. A
 * single layouter is created lazily and kept in a field; createOptionHandler seeds the dialog from
 * its current settings. mainrun reads the chosen labels back by string comparison and turns them
 * into layouter settings, layerer and sequencer choices, edge label models and, optionally, port
 * constraints. It then passes the layouter to launchLayouter. The option names and enum entries
 * are the shared keys between the two methods, so renaming one side breaks the other.
 */
package y.module;

import y.base.Edge;
import y.base.EdgeCursor;
import y.layout.LabelLayoutTranslator;
import y.layout.LabelRanking;
import y.layout.OrientationLayouter;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.hierarchic.AsIsLayerer;
import y.layout.hierarchic.ClassicLayerSequencer;
import y.layout.hierarchic.HierarchicLayouter;
import y.layout.hierarchic.TopologicalLayerer;
import y.layout.hierarchic.WeightedLayerer;
import y.layout.labeling.GreedyMISLabeling;
import editor.option.OptionHandler;
import y.util.DataProviderAdapter;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;

/**
 * Provides a facility for laying out graphs hierarchically
 * using the <code>HierarchicLayouter</code> class.
 * 
 * @see y.layout.hierarchic.HierarchicLayouter
 * 
 */
public class HierarchicLayoutModule extends LayoutModule {

	/**
	 * The entries of these arrays double as option labels and as the strings mainrun compares
	 * against, so an entry must be changed together with its equals check.
	 */
	private static final String[] orientationNames = {
		"Top to Bottom", "Left to Right", "Bottom to Top", "Right to Left"
	};
	private static final String[] rankingPolicyNames = {
		"No reranking", "Down-shift nodes", "Tight tree", "Simplex", "As is"
	};
	private static final String[] weightHeuristicNames = {
		"Barycenter", "Median"
	};
	private static final String[] placementStyleNames = {
		"Pendulum", "Linear Segments", "Polyline", "Tree"
	};
	private static final String[] routingStyleNames = {
		"Polyline", "Orthogonal"
	};
	private static final String[] labelingNames = {
		"None", "Hierarchic", "Generic"
	};
	private static final String[] labelModelNames = {
		"Best", "As Is", "Center Slider", "Side Slider", "Free"
	};

	private HierarchicLayouter layouter;

	public HierarchicLayoutModule() {
		super("Hierarchic", "Alex Turner, Jamie Holt", "Sugiyama based layout");
	}

	/**
	 * This method initializes and returns the OptionHandler containing
	 * the options of the HierarchicLayouter.
	 */
	public OptionHandler createOptionHandler() {
	  ensureLayouter();
		OptionHandler oh = new OptionHandler(getModuleName());

    oh.useSection("Layout");
    oh.addInt("Minimal Layer Distance", (int) layouter.getMinimalLayerDistance());
    oh.addInt("Minimal Node Distance", (int) layouter.getMinimalNodeDistance());
    oh.addInt("Minimal Edge Distance", (int) layouter.getMinimalEdgeDistance());
    // Seconds in the dialog; mainrun multiplies by 1000, so the default 5 becomes 5000 for
    // setMaximalDuration.
    oh.addInt("Maximal Duration (sec)", 5);
    oh.addEnum("Orientation", orientationNames, 0);
    oh.addEnum("Node Placement", placementStyleNames, layouter.getLayoutStyle());
    oh.addEnum("Edge Routing", routingStyleNames, layouter.getRoutingStyle());
    oh.addBool("Backloop Routing", false);
    oh.addBool("Act on Selection Only", false);

    oh.useSection("Node Rank");
    // Index 2 makes "Tight tree" the preselected policy.
    oh.addEnum("Ranking Policy", rankingPolicyNames, 2);


    // A fresh sequencer is built only to read its default heuristic and transposition flag for the
    // dialog; the layouter's own sequencer is what mainrun later configures.
    ClassicLayerSequencer layerSequencer = new ClassicLayerSequencer();
    oh.useSection("Node Order");
    oh.addEnum("Weight Heuristic", weightHeuristicNames, layerSequencer.getWeightHeuristic());
    oh.addBool("Use Transposition", layerSequencer.getUseTransposition());
    oh.addBool("Remove False Crossings", layouter.getRemoveFalseCrossings());

    oh.useSection("Labeling");
    oh.addEnum("Edge Labeling", labelingNames, 0);
    oh.addEnum("Edge Label Model", labelModelNames, 0);
		return oh;
	}

	/**
	 * This method performs the actual layout on the graph contained
	 * in the associated Graph2D instance. 
	 */
	public void mainrun() {
	  ensureLayouter();
		OptionHandler opt = getOptionHandler();

    layouter.setRemoveFalseCrossings(opt.getBool("Remove False Crossings"));
    layouter.setMaximalDuration(opt.getInt("Maximal Duration (sec)") * 1000);
    layouter.setMinimalNodeDistance(opt.getInt("Minimal Node Distance"));
    layouter.setMinimalEdgeDistance(opt.getInt("Minimal Edge Distance"));
    layouter.setMinimalLayerDistance(opt.getInt("Minimal Layer Distance"));

    OrientationLayouter ol = (OrientationLayouter) layouter.getOrientationLayouter();
    // A value matching none of the four names leaves the orientation layouter's current
    // orientation in place.
    if (opt.get("Orientation").equals("Top to Bottom")) {
      ol.setOrientation(OrientationLayouter.TOP_TO_BOTTOM);
    } else if (opt.get("Orientation").equals("Left to Right")) {
      ol.setOrientation(OrientationLayouter.LEFT_TO_RIGHT);
    } else if (opt.get("Orientation").equals("Bottom to Top")) {
      ol.setOrientation(OrientationLayouter.BOTTOM_TO_TOP);
    } else if (opt.get("Orientation").equals("Right to Left")) {
      ol.setOrientation(OrientationLayouter.RIGHT_TO_LEFT);
    }

    // Label layout
    String edgeLabeling = opt.getString("Edge Labeling");

    // The label model is rewritten on every edge label before the label layouter is chosen, so
    // both "Generic" and "Hierarchic" start from the adjusted models.
    if (!edgeLabeling.equals("None")) {
      applyLabelModel(edgeLabeling, opt.getString("Edge Label Model"));

      if (edgeLabeling.equals("Generic")) {
        // Generic edge label layout
        GreedyMISLabeling ll = new GreedyMISLabeling();
        ll.setPlaceNodeLabels(false);
        ll.setPlaceEdgeLabels(true);
        // Ranks candidate label positions, so the greedy labeling prefers higher-ranked ones.
        ll.setProfitModel(new LabelRanking());
        layouter.setLabelLayouter(ll);
        layouter.setLabelLayouterEnabled(true);
      } else if (edgeLabeling.equals("Hierarchic")) {
        layouter.setLabelLayouter(new LabelLayoutTranslator());
        layouter.setLabelLayouterEnabled(true);
      }
    } else {
      // Disabling is needed because the layouter is reused across runs, and an earlier run may
      // have enabled a label layouter.
      layouter.setLabelLayouterEnabled(false);
    }

    // layout style
    String style = opt.getString("Node Placement");
    // An unknown style string leaves the previous layout style unchanged.
    if (style.equals("Pendulum")) {
      layouter.setLayoutStyle(HierarchicLayouter.PENDULUM);
    } else if (style.equals("Polyline")) {
      layouter.setLayoutStyle(HierarchicLayouter.POLYLINE);
    } else if (style.equals("Linear Segments")) {
      layouter.setLayoutStyle(HierarchicLayouter.LINEAR_SEGMENTS);
    } else if (style.equals("Tree")) {
      layouter.setLayoutStyle(HierarchicLayouter.TREE);
    }


    // routing style
    style = opt.getString("Edge Routing");
    if (style.equals("Polyline")) {
      layouter.setRoutingStyle(HierarchicLayouter.ROUTE_POLYLINE);
    } else if (style.equals("Orthogonal")) {
      layouter.setRoutingStyle(HierarchicLayouter.ROUTE_ORTHOGONAL);
    }

    // selection
    layouter.setSubgraphLayouterEnabled(opt.getBool("Act on Selection Only"));

    // ranking
    String ranking = opt.getString("Ranking Policy");
    // Any ranking other than "As is" or "Simplex" uses a topological layerer; if the name also
    // matches none of its three policies, the layerer keeps its own default policy.
    if (ranking.equals("As is")) {
      layouter.setLayerer(new AsIsLayerer());
    } else if (ranking.equals("Simplex")) {
      layouter.setLayerer(new WeightedLayerer());
    } else {
      TopologicalLayerer lay = new TopologicalLayerer();
      if (ranking.equals("No reranking")) {
        lay.setRankingPolicy(TopologicalLayerer.NO_RERANKING);
      } else if (ranking.equals("Down-shift nodes")) {
        lay.setRankingPolicy(TopologicalLayerer.DOWN_SHIFT);
      } else if (ranking.equals("Tight tree")) {
        lay.setRankingPolicy(TopologicalLayerer.TIGHT_TREE);
      } 
      layouter.setLayerer(lay);
    }

    // sequencer
    String weightHeuristic = opt.getString("Weight Heuristic");
    // Reuses the layouter's existing sequencer and assumes it is a ClassicLayerSequencer; the cast
    // throws otherwise.
    ClassicLayerSequencer cls = (ClassicLayerSequencer) layouter.getLayerSequencer();
    // Anything other than "Median" selects barycenter.
    if (weightHeuristic.equals("Median")) {
      cls.setWeightHeuristic(ClassicLayerSequencer.MEDIAN_HEURISTIC);
    } else {
      cls.setWeightHeuristic(ClassicLayerSequencer.BARYCENTER_HEURISTIC);
    }
    cls.setUseTransposition(opt.getBool("Use Transposition"));
    layouter.setLayerSequencer(cls);
    
    // Registers per-edge port constraints on the graph for this one run only. Non-loop edges leave
    // their source at the side facing the layout direction and enter their target on the opposite
    // side, e.g. south and north for Top to Bottom.
    if(opt.getBool("Backloop Routing")) {
     PortConstraint sourceConstraint = null;
     PortConstraint targetConstraint = null;
     // port sides per orientation
     switch(ol.getOrientation()) {
       case OrientationLayouter.TOP_TO_BOTTOM:
	 sourceConstraint = PortConstraint.create(PortConstraint.SOUTH);
	 targetConstraint = PortConstraint.create(PortConstraint.NORTH);
	 break;
       case OrientationLayouter.LEFT_TO_RIGHT:
	 sourceConstraint = PortConstraint.create(PortConstraint.EAST);
	 targetConstraint = PortConstraint.create(PortConstraint.WEST);
	 break;
       case OrientationLayouter.RIGHT_TO_LEFT:
	 sourceConstraint = PortConstraint.create(PortConstraint.WEST);
	 targetConstraint = PortConstraint.create(PortConstraint.EAST);
	 break;
       case OrientationLayouter.BOTTOM_TO_TOP:
	 sourceConstraint = PortConstraint.create(PortConstraint.NORTH);
	 targetConstraint = PortConstraint.create(PortConstraint.SOUTH);
	 break;
       default:
	 break;
     }
     BackloopPortProvider sourceProvider = new BackloopPortProvider(sourceConstraint);
     BackloopPortProvider targetProvider = new BackloopPortProvider(targetConstraint);
     getGraph2D().addDataProvider(
       PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, 
	   sourceProvider);
     getGraph2D().addDataProvider(
       PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY,
	   targetProvider);
    }

    this.launchLayouter(layouter);
    
    // Removing both providers keeps these constraints from leaking into later layouts run on the
    // same graph.
    if(opt.getBool("Backloop Routing")) {
      getGraph2D().removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      getGraph2D().removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    }
	}
	
	/**
	 * Supplies the same port constraint for every non-loop edge, and an any-side constraint for
	 * self-loops. This lets a loop attach on any side instead of the fixed source or target side.
	 * Holders passed to get must be edges, or the cast fails.
	 */
	private static class BackloopPortProvider extends DataProviderAdapter 
	{
	  private PortConstraint constraint;
	  
	  BackloopPortProvider(PortConstraint constraint) {
	    this.constraint = constraint;
	  }
	  
	  public Object get(Object dataHolder) {
	    if(((Edge)dataHolder).isSelfLoop()) {
	      return PortConstraint.create(PortConstraint.ANY_SIDE);
	    } else {
	      return constraint;
	    }
	  }
	}

	/**
	 * "As Is" leaves models untouched. "Best" becomes "Side Slider" for Generic and "Free" for
	 * Hierarchic. Example: Generic with Best becomes Side Slider, which is model SIDE_SLIDER.
	 */
	void applyLabelModel(String eL, String lm) {
	  // Returns before touching any label when labeling is off or the existing models are to be
	  // kept.
	  if (eL.equals("None") || lm.equals("As Is")) {
	    return;
	  }
	  if (lm.equals("Best")) {
	    if (eL.equals("Generic")) {
	      lm = "Side Slider";
	    } else if (eL.equals("Hierarchic")) {
	      lm = "Free";
	    }
	  }
	  // SIDE_SLIDER also covers "Side Slider" and any unmatched name.
	  int model = EdgeLabel.SIDE_SLIDER; 
	  if (lm.equals("Center Slider")) {
	    model = EdgeLabel.CENTER_SLIDER;
	  } else if (lm.equals("Free")) {
	    model = EdgeLabel.FREE;
	  }

	  Graph2D g2D = getGraph2D();
	  // Every edge label in the graph is changed, not only labels on selected edges. For example,
	  // "Center Slider" gives CENTER_SLIDER on each label of each edge.
	  for (EdgeCursor ec = g2D.edges(); ec.ok(); ec.next()) {
	    EdgeRealizer er = g2D.getRealizer(ec.edge());
	    for (int i = 0; i < er.labelCount(); ++i) {
	      er.getLabel(i).setModel((byte)model);
	    }
	  }

	}

	/**
	 * After dispose, the next createOptionHandler or mainrun builds a new layouter. mainrun
	 * reapplies all dialog options, so only settings not backed by an option fall back to
	 * defaults.
	 */
	public void dispose() {
	  layouter = null;
	}

    /**
     * Lazy creation lets the dialog and the run share one layouter instance until dispose clears
     * it.
     */
    private void ensureLayouter() {
        if (layouter == null) {
            layouter = new HierarchicLayouter();
        }
    }
}
