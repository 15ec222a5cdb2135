package y.module;

import java.awt.Dimension;

import y.algo.AlgorithmAbortedException;
import y.base.WrongGraphStructure;
import y.layout.BufferedLayouter;
import y.layout.CanonicMultiStageLayouter;
import y.layout.ComponentLayouter;
import y.layout.GraphLayout;
import y.layout.Layouter;
import y.util.D;
import y.view.Graph2D;
import y.view.LayoutMorpher;
import y.view.Selections;

/**
 * Base class for layout modules.
 * <p>
 * This is the class that takes {@link y.layout.Layouter Layouter} implementations and
 * integrates them into the application as a separate module, using
 * <code>launchLayouter(layouterObject);</code>.
 * 
 * @see y.layout.Layouter
 */
public abstract class LayoutModule extends YModule {

	/**
	 * Buffered mode is on unless setBufferedMode(false) is called.
	 */
	private boolean bufferedMode = true;

	public LayoutModule(String moduleName, String moduleAuthor, String moduleDescription){
		super(moduleName, moduleAuthor, moduleDescription);
	}

	/**
	 * Executes a layout algorithm on the current graph.
	 * @param layouter a layout algorithm
	 * @see #setBufferedMode(boolean)
	 */
	protected void launchLayouter(Layouter layouter){
		launchLayouter(layouter, bufferedMode);
	}

	/**
	 * Executes a layout algorithm on the current graph and allows to
	 * choose buffered or direct output.
	 * 
	 * @param layouter a layout algorithm
	 * @param bufferedMode <code>true</code>, if the output of the
	 *            <code>Layouter</code> should be buffered before its set to
	 *            the {@link Graph2D}; <code>false</code> otherwise.
	 * @see #setBufferedMode(boolean)
	 */
	protected void launchLayouter(Layouter layouter, boolean bufferedMode) {
		// Without a view there is no sizing, morphing, exception handling or view update.
		if (getGraph2DView() == null) {
			layoutDirectly(layouter);
			return;
		}
		Graph2D graph = getGraph2D();

		// The selection maps let layouters that read SELECTED_NODES or SELECTED_EDGES act on the
		// current selection.
		graph.addDataProvider(Layouter.SELECTED_NODES, Selections.createSelectionNodeMap(graph));
		graph.addDataProvider(Layouter.SELECTED_EDGES, Selections.createSelectionEdgeMap(graph));
		
		if(layouter instanceof CanonicMultiStageLayouter) {
			CanonicMultiStageLayouter cmsByGrid = (CanonicMultiStageLayouter) layouter;
			Dimension preferredLayoutSize = getGraph2DView().getSize();
			if(cmsByGrid.getComponentLayouter() instanceof ComponentLayouter) {
				ComponentLayouter c = (ComponentLayouter) cmsByGrid.getComponentLayouter();
				// The component layouter targets the view's current pixel size.
				c.setPreferredLayoutSize(preferredLayoutSize.getWidth(), preferredLayoutSize.getHeight());
				
				// In grid mode the grid resolution becomes the spacing between components;
				// otherwise the spacing is 45.
				double grid = (getGraph2DView().getGridMode() ? getGraph2DView().getGridResolution() : 0);
				c.setGridSpacing(0d);
				if(grid > 0) {
					c.setComponentSpacing(grid);
				} else {
					c.setComponentSpacing(45d);					
				}
			}
		}

		try {
			if (bufferedMode) {
				// The layout is computed first, then LayoutMorpher animates the view from the old
				// positions to the new ones.
				BufferedLayouter bufferedLayouter = new BufferedLayouter(layouter);
				GraphLayout gl = bufferedLayouter.calcLayout(graph);
				LayoutMorpher lm = new LayoutMorpher(getGraph2DView(), gl);
				lm.execute();
			} else {
				layouter.doLayout(graph);
			}
		} catch (WrongGraphStructure wgs) {
			D.show(wgs);
		} catch (AlgorithmAbortedException ae) {
			// Aborts propagate to the caller. The other exceptions are shown and swallowed, and
			// the views are still updated afterwards.
			throw ae;
		} catch (Exception t) {
			D.show(t);
		}
		getGraph2D().updateViews();
	}
	
	private void layoutDirectly(Layouter layouter) {
		Graph2D graph = getGraph2D();

		graph.addDataProvider(Layouter.SELECTED_NODES, Selections.createSelectionNodeMap(graph));
		graph.addDataProvider(Layouter.SELECTED_EDGES, Selections.createSelectionEdgeMap(graph));
		
		layouter.doLayout(graph);		
	}

	/**
	 * Return <em>true</em>.
	 * This is a layout module.
	 */
	public boolean isAbortable() {
		return true;
	}
	
	/**
	 * Sets the buffered mode.
	 * <p>In buffered mode the layout is calculated first and then
	 * applied to the view by a {@link LayoutMorpher}.
	 * The buffered mode is enabled by default.</p>
	 * @param enabled <code>true</code>, if this layout module operate in buffered mode;
	 *                <code>false</code> otherwise.
	 * @see #getBufferedMode() 
	 */
	public void setBufferedMode(boolean enabled) {
		bufferedMode = enabled;
	}
	
	/**
	 * Specifies whether the buffered mode is enabled.
	 * @see #setBufferedMode(boolean) 
	 */
	public boolean getBufferedMode() {
		return bufferedMode;
	}
}
