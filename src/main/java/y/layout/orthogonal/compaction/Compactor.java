/*
 * Turns an orthogonal shape into integer node coordinates by building a vertical and a horizontal
 * constraint graph, optionally running a separation heuristic on them, then the compaction
 * algorithm, then an optional one-dimensional postprocessing pass. The shape and compaction
 * algorithm must be set before compact is called, while the separation heuristic may stay null.
 * The elapsed time of each phase is kept in a field for the timer getters.
 */
package y.layout.orthogonal.compaction;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;
import y.util.Timer;

public class Compactor {

  /**
   * Passed unchanged as the optimizer of OneDimensionalCompaction; POST_VIS_NONE is the default
   * and skips that pass entirely.
   */
  public static final int POST_VIS_PATH = 0;
  public static final int POST_VIS_FLOW = 1;
  public static final int POST_VIS_SIMPLEX = 2;
  public static final int POST_VIS_NONE = 3;

  private QuasiOrthogonalShape shape;
  private SeparationHeuristic separationHeuristic;
  private CompactionAlgorithm compactionAlgorithm;
  private int visibilityPostprocessing = POST_VIS_NONE;

  private boolean showConstraintGraphs = false;

  //TIMER INFO
  private int initTimer = 0;
  /**
   * heurTimer and postTimer are only written when their phase runs, so after a run that skips a
   * phase they still hold the time from an earlier run.
   */
  private int heurTimer = 0;
  private int mainTimer = 0;
  private int postTimer = 0;

  public void setShape(QuasiOrthogonalShape shape){
    this.shape = shape;
  }

  public void setCompactionAlgorithm(CompactionAlgorithm algo){
    this.compactionAlgorithm = algo;
  }

  public void setSeparationHeuristic(SeparationHeuristic heur){
    this.separationHeuristic = heur;
  }

  public void setVisibilityPostprocessing(int type){
    this.visibilityPostprocessing = type;
  }

  public int getVisibilityPostprocessing(){
    return visibilityPostprocessing;
  }

  public void setShowConstraintGraphs(boolean b){
    this.showConstraintGraphs = b;
  }

  public boolean getShowConstraintGraphs(){
    return showConstraintGraphs;
  }

  /**
   * Writes one YPoint per node of the shape's graph into locs, overwriting any earlier entry, and
   * disposes both constraint graphs before returning.
   */
  public void compact(NodeMap locs){
    D.bug(this, 1, "---->> Entering Simple Compactor:");
    Timer t =new Timer();
    // Initialization of the constraint graphs
    D.bug(this, 1, "-->> Start Compaction process:");
    D.bug(this, 1, "Properties of simplified graph:");
    D.bug(this, 1, "---> Number of nodes: " + shape.getGraph().nodeCount());
    D.bug(this, 1, "---> Number of edges: " + shape.getGraph().edgeCount());
    D.bug(this, 1, "---> Number of faces: " + shape.faceCount());
    D.bug(this, 3, "-->> Init Vertical Constraint Graph");
    // VERTICAL builds the vertical constraint graph and HORIZONTAL the horizontal one. All later
    // steps work on these same two graphs.
    ConstraintGraph vCGraph = new ConstraintGraph(ConstraintGraph.VERTICAL, shape);
    D.bug(this, 3, "-->> Init Horizontal Constraint Graph");
    ConstraintGraph hCGraph = new ConstraintGraph(ConstraintGraph.HORIZONTAL, shape);

    initTimer = (int)t.getElapsedTime();


    // First Separation Heuristic is applied
    t.reset();
    if(separationHeuristic != null){
      D.bug(this, 1, "Using SeparationHeuristic");
      separationHeuristic.separate(shape, vCGraph, hCGraph);
      heurTimer = (int)t.getElapsedTime();
    }


    // The main compaction algorithm is executed
    t.reset();
    // Called without a null check, so a missing compaction algorithm fails here after the
    // constraint graphs were built.
    compactionAlgorithm.compact(shape, vCGraph, hCGraph);
    mainTimer = (int)t.getElapsedTime();

    //Optional one-dimensional compaction postprocessing
    t.reset();
    // Runs on the same constraint graphs the main algorithm just compacted, refining their segment
    // locations before coordinates are read.
    if (visibilityPostprocessing != POST_VIS_NONE){
      OneDimensionalCompaction postPro = new OneDimensionalCompaction();
      postPro.setOptimizer(this.visibilityPostprocessing);
      postPro.compact(shape, vCGraph, hCGraph);
      postTimer = (int)t.getElapsedTime();
    }


    // Finally fill NodeMap with computed coordinates
    NodeCursor nc = shape.getGraph().nodes();
    while(nc.ok()){
      Node node = nc.node();

      // The node's horizontal segment gives its y and its vertical segment gives its x; swapping
      // the two would transpose the layout.
      int y = hCGraph.segment(node).getLocation();
      int x = vCGraph.segment(node).getLocation();
      locs.set(node, new YPoint(x,y));
      nc.next();
    }
    // Must come after the loop, since the segment locations are read from these graphs.
    hCGraph.dispose();
    vCGraph.dispose();
  }


  // GETTER FOR TIMING INFO

  public int getInitTimer(){
    return initTimer;
  }

  public int getHeurTimer(){
    return heurTimer;
  }

  public int getMainTimer(){
    return mainTimer;
  }

  public int getPostTimer(){
    return postTimer;
  }
}
