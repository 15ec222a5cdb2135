/*
 * Lays out a graph orthogonally by running, per connected component, an embedder, a shape layouter
 * and a compactor on one ExtendedQOS shape, then removing the helper edges the shape inserted.
 * doLayout wraps the per-component pipeline in a core layouter and hands it to a component stage
 * when one is set or when the graph is disconnected. The three phase objects must be set before
 * doLayout. Their results and timings are summed into a statistics object that is created fresh
 * for every run.
 */
package y.layout.orthogonal.kandinsky;

import java.awt.Rectangle;

import y.algo.GraphConnectivity;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.layout.ComponentLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.planar.Embedder;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.SelfLoopTool;
import y.util.Timer;

/**
 * The orthogonal layout pipeline: the embedder planarizes the graph (crossings become nodes), the
 * layouter computes the orthogonal representation (angles and bends), the compactor assigns
 * coordinates, and finally the crossing nodes and helper edges are taken out again, the edges
 * getting the bends of their pieces. Connected components are laid out one at a time and arranged
 * by the component layouter.
 */
public class KandinskyFramework {
  private Embedder embedder;
  private Layouter layouter;
  private KanCompactor compactor;
  private LayoutStage componentLayouter;
  /**
   * Replaced at the start of every doLayout, so figures never carry over between runs; each
   * component adds to it.
   */
  private KandinskyStatistics statistics = new KandinskyStatistics();

  public void setEmbedder(Embedder embedder) {
    this.embedder = embedder;
  }

  public void setLayouter(Layouter layouter) {
    this.layouter = layouter;
  }

  public void setCompactionAlgorithm(KanCompactor compactor) {
    this.compactor = compactor;
  }

  /** The stage that lays out the components one by one and arranges them; may be null. */
  public void setComponentLayouter(LayoutStage componentLayouter) {
    this.componentLayouter = componentLayouter;
  }

  /** The figures of the last run. */
  public KandinskyStatistics getStatistics() {
    return statistics;
  }

  public void doLayout(LayoutGraph graph) {
    statistics = new KandinskyStatistics();
    y.layout.Layouter core = new y.layout.Layouter() {
      public boolean canLayout(LayoutGraph g) {
        return true;
      }

      public void doLayout(LayoutGraph g) {
        layoutConnected(g);
      }
    };
    LayoutStage stage = componentLayouter;
    // A connected graph with no stage set is laid out directly; a disconnected one gets a default
    // ComponentLayouter, so that each component reaches layoutConnected separately.
    if (stage == null && !GraphConnectivity.isConnected(graph)) {
      stage = new ComponentLayouter();
    }
    if (stage == null) {
      core.doLayout(graph);
    } else {
      stage.setCoreLayouter(core);
      stage.doLayout(graph);
    }
    // The size is taken from the whole graph after all components are placed.
    Rectangle r = graph.getBoundingBox();
    statistics.width = r.getWidth();
    statistics.height = r.getHeight();
  }

  /** Runs the pipeline on a connected graph. */
  private void layoutConnected(LayoutGraph graph) {
    // A component without edges, such as a single node, skips the whole pipeline.
    if (graph.edgeCount() == 0) {
      return;
    }
    Timer timer = new Timer();
    ExtendedQOS shape = new ExtendedQOS(graph);
    // self loops have no place in a drawing to planarize; they go into the faces afterwards
    SelfLoopTool selfLoops = new SelfLoopTool(shape);
    selfLoops.hideSelfLoops();
    // If the graph had only self loops, nothing is left to embed.
    if (graph.edgeCount() > 0) {
      embedder.setPlanarInformation(shape);
      embedder.embed();
    }
    selfLoops.reinsertSelfLoops();
    // Fallback outer face: the face with the most edges, where ties keep the first one found.
    if (!shape.isOuterFaceSetCorrectly()) {
      Face outer = null;
      for (FaceCursor fc = shape.faces(); fc.ok(); fc.next()) {
        if (outer == null || fc.face().edges().size() > outer.edges().size()) {
          outer = fc.face();
        }
      }
      shape.setOuterFace(outer);
    }
    statistics.crossings += shape.countCrossings();
    statistics.embeddingTime += timer.getElapsedTime();

    timer.reset();
    layouter.setQuasiOrthogonalShape(shape);
    layouter.layout();
    statistics.bends += layouter.getBendNumber();
    statistics.layoutTime += timer.getElapsedTime();

    timer.reset();
    compactor.compact(shape);
    shape.doEdgeRecovery();
    // Iterates over a copy because edges are removed from the graph during the loop.
    for (EdgeCursor ec = new EdgeList(graph.edges()).edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (shape.isInsertedEdge(e)) {
        graph.removeEdge(e);
      }
    }
    shape.dispose();
    statistics.compactionTime += timer.getElapsedTime();
  }
}
