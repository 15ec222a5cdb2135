package y.layout.orthogonal;

import y.base.EdgeMap;
import y.layout.CanonicMultiStageLayouter;
import y.layout.ComponentLayouter;
import y.layout.LayoutGraph;
import y.layout.orthogonal.compaction.Compactor;
import y.layout.orthogonal.kandinsky.FlowLayouter;
import y.layout.orthogonal.kandinsky.KanCompactor;
import y.layout.orthogonal.kandinsky.KandinskyConstants;
import y.layout.orthogonal.kandinsky.KandinskyFramework;
import y.layout.orthogonal.kandinsky.KandinskyStatistics;
import y.layout.orthogonal.mondrian.DynFlowLayouter;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.DrawingEmbedder;

/**
 * Lays out a graph with orthogonal straight-line edges.
 * The layouter can either lay out the graph from scratch or
 * sketchy (edges nearly match in structure to the initial layout).
 * This global layouter uses planarization to handle non-planar graphs.
 */
public class OrthogonalLayouter extends CanonicMultiStageLayouter{

  public static final int NODEMODEL_UNCHANGED = 0;
  public static final int NODEMODEL_UNIFORM = 1;



  /* The nodemodel used to layout the vertices */
  private int nodeModel = NODEMODEL_UNCHANGED;

  /* The distance between the grid lines */
  private int grid = 25;

  /* Whether to optimize edge polylines for minimum length after compaction */
  private boolean useLengthReduction = true;

  /* Whether to reroute edges after the embedding */
  private boolean useCrossingPostprocessing = true;

  /* Whether to use a random permutation of edges when calculating the orthogonal shape */
  private boolean useRandomization = true;

  /**
   * Whether to use sketchy drawing heuristics
   */
  private boolean useSketchDrawing = false;

  /* Framework that performs the actual layout and collects its statistics */
  private KandinskyFramework kandinskyFramework;


  /**
   * Creates a default instance of an orthogonal layout
   * with grid spacing 25.
   */
  public OrthogonalLayouter(){
    // The framework is created once and kept across runs, so getStatistics reports on the most
    // recent doLayoutCore call. The embedder, layouter and compactor are replaced on every run, so
    // setter changes take effect on the next layout.
    kandinskyFramework = new KandinskyFramework();
    enableOnlyCore();
  }






  /**
   * Indicates whether randomization should be used enhancing heuristics for the planarization step.
   * Default is <code>true</code>.
   *
   * @param use indicator if randomization is used, <code>true</code> or <code>false</code>.
   */
  public void setUseRandomization(boolean use) {
    useRandomization = use;
  }

  /**
   * Determines whether heuristic randomization is used.
   *
   * @return <code>true</code> if randomization is used, <code>false</code> otherwise.
   */
  public boolean getUseRandomization() {
    return useRandomization;
  }

  /**
   * Indicates whether layout should use post edge rerouting.
   * Default is <code>true</code>.
   *
   * @param use indicator if edges are rerouted, <code> true </code> or <code> false </code>.
   */
  public void setUseCrossingPostprocessing(boolean use){
    useCrossingPostprocessing = use;
  }

  /**
   * Determines whether post edge rerouting is active.
   *
   * @return <code> true </code> if active, <code> false </code> otherwise.
   */
  public boolean getUseCrossingPostprocessing(){
    return useCrossingPostprocessing;
  }

  /**
   * Sets the distance between the gridlines.
   *
   * @param grid value of the new grid spacing
   *
   * @exception IllegalArgumentException if grid < 1
   */
  public void setGrid(int grid){
    // Grid spacing must be at least 1.
    if(grid < 1)
      throw new IllegalArgumentException("Illegal value for grid size: " + grid);
    this.grid = grid;
  }

  /**
   * Determines the distance between the gridlines.
   *
   * @return The grid spacing.
   */
  public int getGrid(){
    return grid;
  }

  /**
   * Sets the nodemodel for this layout.
   */
  public void setNodeModel(int nodeModel){
    if(nodeModel < NODEMODEL_UNCHANGED || nodeModel > 2)
      throw new IllegalArgumentException("Illegal value for node model: " + nodeModel);
    this.nodeModel = nodeModel;
  }

  /**
   * Determines the nodemodel used for this layout.
   */
  public int getNodeModel(){
    return nodeModel;
  }

  /**
   * Does nothing.
   */

  public void setUseSpacePostprocessing(boolean b){
    // no space post processing available
  }

  /**
   * Always returns false .
   */

  public boolean getUseSpacePostprocessing(){
    return false;
  }

  /**
   * Indicates whether layout should run a length reducing postprocessing step
   * after compaction. Default is <code>true</code>.
   *
   * @param use indicator if the postprocessing is used, <code> true </code> or <code> false </code>.
   */
  public void setUseLengthReduction(boolean use){
    useLengthReduction = use;
  }

  /**
   * Determines whether the length reducing postprocessing is active.
   *
   * @return <code> true </code> if active, <code> false </code> otherwise.
   */
  public boolean getUseLengthReduction(){
    return useLengthReduction;
  }

  /**
   * Indicates whether sketch drawing shall be used.
   * @return <code>true</code>, if layouter tries to match a given layout in the coordinate information of the nodes,
   * otherwise <code>false</code>.
   */
  public boolean getUseSketchDrawing() {
    return useSketchDrawing;
  }

  /**
   * Sets whether layouter shall use existing coordinate information.
   * So if <code>sketchDrawing</code> is <code>true</code>, the
   * Layouter lays out the edges as orthogonal shape
   * matching to the given edge structure as best as possible according to the coordinate information
   * of the nodes.<br/>
   * Default is <code>false</code>.
   * @param sketchDrawing indicates whether sketch drawing heuristics shall be used
   */
  public void setUseSketchDrawing(boolean sketchDrawing) {
    useSketchDrawing = sketchDrawing;
  }

  /**
   * Returns some statistics about the layout run.
   */

  public KandinskyStatistics getStatistics(){
    return kandinskyFramework.getStatistics();
  }

  /**
   * Any graph is accepted; non-planar input is handled by the planarizing embedders chosen in
   * doLayoutCore.
   */
  public boolean canLayoutCore(LayoutGraph graph){
    return true;
  }

  public void doLayoutCore(LayoutGraph graph){
    // This stays null unless sketch drawing is on. Only that branch creates the map, and only that
    // branch disposes it after the layout.
    EdgeMap noCrossingMap = null;
    // In sketch mode the embedder and the layouter share one edge map, so both see the same edge
    // marks. randomization and crossing postprocessing take no part in this branch.
    if (this.useSketchDrawing){
      noCrossingMap = graph.createEdgeMap();
      DrawingEmbedder embedder = new DrawingEmbedder();
      embedder.setKeepBends(true);
      embedder.setNoLayoutEdgeMap (noCrossingMap);
      kandinskyFramework.setEmbedder(embedder);
      DynFlowLayouter layouter = new DynFlowLayouter();
      layouter.setNoLayoutEdgeMap(noCrossingMap);
      kandinskyFramework.setLayouter(layouter);
    }
    else {
      CombinatorialEmbedder embedder = new CombinatorialEmbedder();
      embedder.setRerouteIterations(-1);
      embedder.setUseBiconnectedComponents(true);
      // These two flags only affect layouts from scratch; sketch drawing ignores them.
      embedder.setAllowRandomization(this.useRandomization);
      embedder.setDoEdgeRerouting(this.useCrossingPostprocessing);
      kandinskyFramework.setEmbedder(embedder);
      FlowLayouter layouter = new FlowLayouter();
      kandinskyFramework.setLayouter(layouter);
    }

    KanCompactor compactor = new KanCompactor();
    compactor.setShowSplitGraph(false);

    compactor.setGrid(this.getGrid());

    // There is no default case: any other node model value leaves the compactor's own setting
    // untouched.
    switch(nodeModel){
      case NODEMODEL_UNCHANGED:
        compactor.setNodeModel(KandinskyConstants.NODEMODEL_PRESCRIBED_SIZE);
        break;
      case NODEMODEL_UNIFORM:
        compactor.setNodeModel(KandinskyConstants.NODEMODEL_POINT);
    }
    compactor.setCompactionAlgorithm(KandinskyConstants.COMPACTION_SIMPLEX);
    // Length reduction turns the compactor's visibility postprocessing on or off; no other value
    // is chosen here.
    if (this.useLengthReduction)
      compactor.setVisibilityPostprocessing(Compactor.POST_VIS_SIMPLEX);
    else
      compactor.setVisibilityPostprocessing(Compactor.POST_VIS_NONE);
    kandinskyFramework.setCompactionAlgorithm(compactor);

    // The grid spacing is applied both before and after the component layouter is handed to the
    // framework. Both calls act on the same object returned by getComponentLayouter.
    if (this.getComponentLayouter() instanceof ComponentLayouter)
      ((ComponentLayouter)this.getComponentLayouter()).setGridSpacing(this.getGrid());
    kandinskyFramework.setComponentLayouter(this.getComponentLayouter());
    // Components are placed with zero extra spacing, leaving only the grid spacing between them.
    if (this.getComponentLayouter() instanceof ComponentLayouter){
      ComponentLayouter cl = (ComponentLayouter)this.getComponentLayouter();
      cl.setGridSpacing(this.getGrid());
      cl.setComponentSpacing(0);
    }
    kandinskyFramework.doLayout(graph);
    if (this.useSketchDrawing)
      graph.disposeEdgeMap(noCrossingMap);
  }

}
