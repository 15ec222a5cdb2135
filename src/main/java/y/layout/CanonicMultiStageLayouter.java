/*
 * Wraps an abstract core layout algorithm in a chain of layout stages; each stage changes the
 * graph, calls the next layouter inward and then restores or places what it took away. Every
 * canLayout or doLayout call builds the chain afresh from the current enable flags and stage
 * fields. The core is reached through an anonymous adapter that forwards to canLayoutCore and
 * doLayoutCore. The self-loop and parallel-edge stages are nested classes created anew for each
 * call, while the other stages are long-lived objects whose core layouter is repointed on every
 * build. Both nested stages hide edges before the core runs and unhide them through the shared
 * static unhide helper.
 */
package y.layout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.geom.YPoint;

/**
 * Base class of layouters that run their core algorithm inside a fixed pipeline of layout
 * stages. From outside in: the subgraph stage (lays out only the nodes marked by
 * {@link Layouter#SELECTED_NODES}), the component stage (lays out each connected component apart
 * and arranges them), the label stage, the orientation stage, the self-loop stage (hides
 * self-loops from the core and routes them afterwards) and the parallel-edge stage (hides all but
 * one edge between two nodes from the core and gives the others that edge's route afterwards).
 * <p>
 * By default the component, orientation, self-loop and parallel-edge stages are enabled, the
 * subgraph and label stages are not.
 * </p>
 */
public abstract class CanonicMultiStageLayouter implements Layouter
{
  /**
   * These instances live as long as the layouter, and each pipeline build points their core
   * layouter at the new inner chain.
   */
  private LayoutStage componentLayouter = new ComponentLayouter();
  private LayoutStage orientationLayouter = new OrientationLayouter();
  private LayoutStage subgraphLayouter = new SubgraphLayouter();
  /**
   * Null until setLabelLayouter is called; wrap skips a null stage, so enabling the label stage
   * alone has no effect.
   */
  private LayoutStage labelLayouter;

  private boolean componentEnabled = true;
  private boolean orientationEnabled = true;
  private boolean selfLoopEnabled = true;
  private boolean parallelEdgeEnabled = true;
  private boolean subgraphEnabled = false;
  private boolean labelEnabled = false;

  public CanonicMultiStageLayouter()
  {
  }

  /**
   * Returns whether the core algorithm can lay out the graph as the stages hand it over.
   */
  public abstract boolean canLayoutCore(LayoutGraph graph);

  /**
   * The core layout algorithm.
   */
  public abstract void doLayoutCore(LayoutGraph graph);

  public boolean canLayout(LayoutGraph graph)
  {
    return createPipeline().canLayout(graph);
  }

  public void doLayout(LayoutGraph graph)
  {
    createPipeline().doLayout(graph);
  }

  /**
   * Builds from the inside out, so the last stage wrapped runs first: subgraph, component, label,
   * orientation, self-loop, parallel-edge, then the core. The self-loop stage sits outside the
   * parallel-edge stage, so loops are already hidden when parallel edges are grouped.
   */
  private Layouter createPipeline()
  {
    Layouter layouter = new Layouter() {
      public boolean canLayout(LayoutGraph graph)
      {
        return canLayoutCore(graph);
      }

      public void doLayout(LayoutGraph graph)
      {
        doLayoutCore(graph);
      }
    };
    if (parallelEdgeEnabled) {
      layouter = new ParallelEdgeStage(layouter);
    }
    if (selfLoopEnabled) {
      layouter = new SelfLoopStage(layouter);
    }
    layouter = wrap(orientationEnabled, orientationLayouter, layouter);
    layouter = wrap(labelEnabled, labelLayouter, layouter);
    layouter = wrap(componentEnabled, componentLayouter, layouter);
    layouter = wrap(subgraphEnabled, subgraphLayouter, layouter);
    return layouter;
  }

  /**
   * Returns the stage with core set as its inner layouter, or core unchanged when the stage is
   * disabled or null, so a disabled stage drops out of the chain.
   */
  private static Layouter wrap(boolean enabled, LayoutStage stage, Layouter core)
  {
    if (enabled && stage != null) {
      stage.setCoreLayouter(core);
      return stage;
    }
    return core;
  }

  /**
   * Disables all stages, so only the core algorithm runs.
   */
  public void enableOnlyCore()
  {
    componentEnabled = false;
    orientationEnabled = false;
    selfLoopEnabled = false;
    parallelEdgeEnabled = false;
    subgraphEnabled = false;
    labelEnabled = false;
  }

  public void setComponentLayouterEnabled(boolean enabled)
  {
    componentEnabled = enabled;
  }

  public void setSelfLoopLayouterEnabled(boolean enabled)
  {
    selfLoopEnabled = enabled;
  }

  public void setParallelEdgeLayouterEnabled(boolean enabled)
  {
    parallelEdgeEnabled = enabled;
  }

  public void setSubgraphLayouterEnabled(boolean enabled)
  {
    subgraphEnabled = enabled;
  }

  public void setLabelLayouterEnabled(boolean enabled)
  {
    labelEnabled = enabled;
  }

  public void setComponentLayouter(LayoutStage layouter)
  {
    componentLayouter = layouter;
  }

  public LayoutStage getComponentLayouter()
  {
    return componentLayouter;
  }

  public LayoutStage getOrientationLayouter()
  {
    return orientationLayouter;
  }

  /**
   * Sets the stage that places the labels; it runs only while the label stage is enabled.
   */
  public void setLabelLayouter(LayoutStage layouter)
  {
    labelLayouter = layouter;
  }

  /**
   * Hides the self-loops from the core and afterwards routes each one as a rectangular loop at the
   * upper-right corner of its node; the loops of one node are nested.
   */
  static class SelfLoopStage extends AbstractLayoutStage
  {
    SelfLoopStage(Layouter core)
    {
      super(core);
    }

    public boolean canLayout(LayoutGraph graph)
    {
      // Loops are hidden only for the duration of the check and then restored, leaving the graph
      // as it was.
      EdgeList loops = hideSelfLoops(graph);
      boolean result = canLayoutCore(graph);
      unhide(graph, loops);
      return result;
    }

    public void doLayout(LayoutGraph graph)
    {
      EdgeList loops = hideSelfLoops(graph);
      doLayoutCore(graph);
      unhide(graph, loops);
      // Runs after the core, so the loop routes use the final node positions and sizes.
      for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node v = e.source();
        int rank = 0;
        // Counts the loops of the same node that come earlier in the list; the walk always reaches
        // e because e itself is in the list. The third loop of a node gets rank 2.
        for (EdgeCursor ec2 = loops.edges(); ec2.edge() != e; ec2.next()) {
          if (ec2.edge().source() == v) {
            rank++;
          }
        }
        double w = graph.getWidth(v) / 2, h = graph.getHeight(v) / 2;
        // Each nesting level adds 10 to the loop's distance from the node: rank 0 gives 10, rank 2
        // gives 30.
        double d = 10 * (rank + 1);
        double x = graph.getCenterX(v), y = graph.getCenterY(v);
        // Ports are relative to the node center: the source sits on the top side halfway to the
        // right corner, the target on the right side halfway up. Example: center (100,100), size
        // 40x20 and rank 0 give w=20, h=10, d=10 and the bends (110,80), (130,80), (130,95).
        graph.setSourcePointRel(e, new YPoint(w / 2, -h));
        graph.setTargetPointRel(e, new YPoint(w, -h / 2));
        EdgeLayout el = graph.getLayout(e);
        // Any bends the edge had before are dropped before the three loop bends are added.
        el.clearPoints();
        el.addPoint(x + w / 2, y - h - d);
        el.addPoint(x + w + d, y - h - d);
        el.addPoint(x + w + d, y - h / 2);
      }
    }

    /**
     * Collects first and hides afterwards, so the walk over graph.edges() is finished before any
     * edge is hidden.
     */
    private static EdgeList hideSelfLoops(LayoutGraph graph)
    {
      EdgeList loops = new EdgeList();
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        if (ec.edge().isSelfLoop()) {
          loops.add(ec.edge());
        }
      }
      for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
        graph.hide(ec.edge());
      }
      return loops;
    }
  }

  /**
   * Hides all but the first of the edges that join the same two nodes (in either direction) from
   * the core, and afterwards gives each hidden edge the ports and bends of that first edge,
   * reversed where its direction is opposite.
   */
  static class ParallelEdgeStage extends AbstractLayoutStage
  {
    ParallelEdgeStage(Layouter core)
    {
      super(core);
    }

    public boolean canLayout(LayoutGraph graph)
    {
      EdgeList[] hidden = hideParallelEdges(graph);
      boolean result = canLayoutCore(graph);
      // Only the hidden edges are restored; the representative list is needed only for copying
      // routes in doLayout.
      unhide(graph, hidden[0]);
      return result;
    }

    public void doLayout(LayoutGraph graph)
    {
      EdgeList[] hidden = hideParallelEdges(graph);
      doLayoutCore(graph);
      unhide(graph, hidden[0]);
      EdgeCursor rc = hidden[1].edges();
      // rc walks the representatives in step with the hidden edges; both lists were filled
      // together, so they have the same length and order.
      for (EdgeCursor ec = hidden[0].edges(); ec.ok(); ec.next(), rc.next()) {
        Edge e = ec.edge();
        Edge rep = rc.edge();
        EdgeLayout el = graph.getLayout(e);
        EdgeLayout rl = graph.getLayout(rep);
        el.clearPoints();
        // The hidden edge's old bends were cleared, and the representative's bends are copied in
        // by their coordinates.
        for (int i = 0; i < rl.pointCount(); i++) {
          el.addPoint(rl.getPoint(i).getX(), rl.getPoint(i).getY());
        }
        el.setSourcePoint(rl.getSourcePoint());
        el.setTargetPoint(rl.getTargetPoint());
        // An edge that runs opposite to its representative has the copied route reversed through
        // LayoutTool.
        if (e.source() != rep.source()) {
          LayoutTool.reverseEdgeLayout(el);
        }
      }
    }

    /**
     * Returns the hidden edges and, at the same positions, their representatives.
     */
    private static EdgeList[] hideParallelEdges(LayoutGraph graph)
    {
      EdgeList hidden = new EdgeList();
      EdgeList reps = new EdgeList();
      // Maps the ordered node pair of the first edge seen between two nodes to that edge; lists
      // from Arrays.asList compare by their elements, so equal pairs find the same entry.
      Map first = new HashMap();
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Self-loops are never grouped here; they reach the core unless the self-loop stage has
        // hidden them.
        if (e.isSelfLoop()) {
          continue;
        }
        // The reversed pair is tried first, then the same-direction pair. Example: a->b (e1), b->a
        // (e2), a->b (e3) stores e1 under [a,b]; e2 finds it as the reverse and e3 as the direct
        // pair, so hidden is [e2,e3] and reps is [e1,e1].
        Edge rep = (Edge) first.get(Arrays.asList(new Node[] {e.target(), e.source()}));
        if (rep == null) {
          List key = Arrays.asList(new Node[] {e.source(), e.target()});
          rep = (Edge) first.get(key);
          // Only the first edge of a pair is stored, so every later parallel edge maps to that
          // same representative.
          if (rep == null) {
            first.put(key, e);
          }
        }
        if (rep != null) {
          hidden.add(e);
          reps.add(rep);
        }
      }
      for (EdgeCursor ec = hidden.edges(); ec.ok(); ec.next()) {
        graph.hide(ec.edge());
      }
      return new EdgeList[] {hidden, reps};
    }
  }

  /**
   * Unhides every edge of the list; both nested stages use it.
   */
  static void unhide(LayoutGraph graph, EdgeList edges)
  {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      graph.unhide(ec.edge());
    }
  }
}
