/*
 * Lays out the core graph orthogonally by building a Kandinsky framework for each run from a
 * drawing embedder that keeps bends, a flow layouter weighted by alpha, beta and gamma, and a
 * compactor set from grid, node model, compaction algorithm and visibility postprocessing. Most
 * setters only store values that the next doLayoutCore reads. setGrid also pushes the new spacing
 * to the component layouter at once. Statistics from the latest run stay available through
 * getStatistics.
 */
package y.layout.orthogonal.mondrian;

import y.base.EdgeMap;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.orthogonal.compaction.Compactor;
import y.layout.orthogonal.general.GridComponentLayouter;
import y.layout.orthogonal.kandinsky.KanCompactor;
import y.layout.orthogonal.kandinsky.KandinskyConstants;
import y.layout.orthogonal.kandinsky.KandinskyFramework;
import y.layout.orthogonal.kandinsky.KandinskyStatistics;
import y.layout.planar.DrawingEmbedder;

public class Mondrian extends CanonicMultiStageLayouter implements KandinskyConstants {

  private short nodeModel = NODEMODEL_PRESCRIBED_SIZE;
  protected short compactionAlgorithm = COMPACTION_SIMPLEX;
  private int visibilityPostprocessing = Compactor.POST_VIS_FLOW;
  private int grid = 25;
  private KandinskyStatistics statistics;


  /**
   * Kept as a field so that setGrid can update the spacing of the component layouter after
   * construction.
   */
  private GridComponentLayouter componentLayouter = null;


  private int alpha = 1;
  private int beta = 1;
  private int gamma = 1;


  public Mondrian() {
    // Only the core stage is enabled, and the grid component layouter is registered. Its grid
    // matches the compactor grid, so separate components line up on the same spacing.
    enableOnlyCore();
    setComponentLayouterEnabled(true);
    componentLayouter = new GridComponentLayouter();
    setComponentLayouter(componentLayouter);
    componentLayouter.setGrid(grid);
  }

  public int getGrid() {
    return grid;
  }

  public void setGrid(int grid) {
    this.grid = grid;
    componentLayouter.setGrid(grid);
  }

  public short getNodeModel() {
    return nodeModel;
  }

  public void setNodeModel(short nodeModel) {
    this.nodeModel = nodeModel;
  }

  public void setCompactionAlgorithm(short compactionAlgorithm) {
    this.compactionAlgorithm = compactionAlgorithm;
  }

  public short getCompactionAlgorithm() {
    return compactionAlgorithm;
  }

  public void setVisibilityPostprocessing(int visibilityPostprocessing) {
    this.visibilityPostprocessing = visibilityPostprocessing;
  }

  public int getVisibilityPostprocessing() {
    return visibilityPostprocessing;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  public int getAlpha() {
    return alpha;
  }

  public void setBeta(int beta) {
    this.beta = beta;
  }

  public int getBeta() {
    return beta;
  }

  public void setGamma(int gamma) {
    this.gamma = gamma;
  }

  public int getGamma() {
    return gamma;
  }

  /**
   * Every graph is accepted.
   */
  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }


  public void doLayoutCore(LayoutGraph graph) {
    KandinskyFramework framework = new KandinskyFramework();
    // The same edge map goes to both the embedder and the layouter, so they share one set of
    // per-edge marks. It is created per run and disposed after doLayout.
    EdgeMap sepEdgeMap = graph.createEdgeMap();
    DrawingEmbedder embedder;
    embedder = new DrawingEmbedder();
    embedder.setKeepBends(true);
    embedder.setNoLayoutEdgeMap(sepEdgeMap);
    framework.setEmbedder(embedder);

    DynFlowLayouter layouter = new DynFlowLayouter();
    layouter.setAlpha(alpha);
    layouter.setBeta(beta);
    layouter.setGamma(gamma);
    layouter.setNoLayoutEdgeMap(sepEdgeMap);
    framework.setLayouter(layouter);

    KanCompactor compactor;
    compactor = new KanCompactor();
    compactor.setGrid(grid);
    compactor.setNodeModel(nodeModel);
    compactor.setCompactionAlgorithm(compactionAlgorithm);
    compactor.setVisibilityPostprocessing(visibilityPostprocessing);
    framework.setCompactionAlgorithm(compactor);

    framework.doLayout(graph);

    graph.disposeEdgeMap(sepEdgeMap);
    // This is null until the first layout, and each run replaces it.
    statistics = framework.getStatistics();
  }

  public KandinskyStatistics getStatistics() {
    return statistics;
  }
}
