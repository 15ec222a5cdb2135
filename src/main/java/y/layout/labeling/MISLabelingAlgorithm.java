/*
 * Drives label placement as a maximum independent set problem: label collects the label items,
 * lets each create its candidates, builds the conflict graph, rates the candidates, lets the
 * subclass choose through solveMIS and writes the chosen candidates back with propagate.
 * conflictGraph, nodesToBoxes and nodesToID are set up at the start of label and cleared at its
 * end, so they are valid only during solveMIS and the helper calls. The overlap penalties are set
 * before solveMIS runs, so a subclass can read them from the candidates.
 */
package y.layout.labeling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeLabelLayout;
import y.layout.LabelCandidate;
import y.layout.LayoutGraph;
import y.layout.NodeLabelLayout;
import y.layout.ProfitModel;

/**
 * Base class of label layouters that solve the labeling problem as a maximum independent set
 * problem on a conflict graph: each candidate position of a label is a node, two candidates of
 * different labels whose boxes overlap are joined by an edge. A subclass chooses the candidates
 * ({@link #solveMIS(LabelItem[])}); the chosen ones are written to their labels.
 * <p>
 * As a layout stage it first runs its core layouter (if any), then places the labels. Labels
 * without a label model are left alone.
 * </p>
 */
public abstract class MISLabelingAlgorithm extends AbstractLayoutStage
{
  /** The conflict graph: one node per label candidate. */
  protected Graph conflictGraph;
  /** Maps each conflict graph node to its {@link LabelCandidate}. */
  protected NodeMap nodesToBoxes;
  /** Maps each conflict graph node to the index of its label item. */
  protected NodeMap nodesToID;

  private ProfitModel profitModel;
  private boolean placeNodeLabels = true;
  private boolean placeEdgeLabels = true;

  public void setPlaceNodeLabels(boolean place)
  {
    placeNodeLabels = place;
  }

  public void setPlaceEdgeLabels(boolean place)
  {
    placeEdgeLabels = place;
  }

  /**
   * Sets the model that rates the candidates; without one every candidate has profit 1.
   */
  public void setProfitModel(ProfitModel model)
  {
    profitModel = model;
  }

  /**
   * Returns the profit of a candidate, between 0 and 1.
   */
  protected double getProfit(LabelCandidate candidate)
  {
    // Without a profit model every candidate is worth the same, so the profit breaks no ties.
    return profitModel == null ? 1 : profitModel.getProfit(candidate);
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph)
  {
    // The core layouter runs first so that the candidates are built around the final node and edge
    // places.
    doLayoutCore(graph);
    label(graph);
  }

  /**
   * Places the labels of the graph.
   */
  public void label(LayoutGraph graph)
  {
    // Each item gets list.size() as its index, which equals its position in the items array and is
    // the ID stored in nodesToID.
    List list = new ArrayList();
    if (placeNodeLabels) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        NodeLabelLayout[] labels = graph.getLabelLayout(nc.node());
        for (int i = 0; i < labels.length; i++) {
          if (labels[i].getLabelModel() != null) {
            list.add(new NodeLabelItem(list.size(), labels[i]));
          }
        }
      }
    }
    if (placeEdgeLabels) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        EdgeLabelLayout[] labels = graph.getLabelLayout(ec.edge());
        for (int i = 0; i < labels.length; i++) {
          if (labels[i].getLabelModel() != null) {
            list.add(new EdgeLabelItem(list.size(), labels[i]));
          }
        }
      }
    }
    LabelItem[] items = (LabelItem[]) list.toArray(new LabelItem[list.size()]);
    for (int i = 0; i < items.length; i++) {
      items[i].createCandidates(graph);
      // An item without candidates gets an empty list so createNodes can iterate it; it then owns
      // no conflict-graph node.
      if (items[i].getCandidates() == null) {
        items[i].candidates = new YList();
      }
    }

    // A fresh conflict graph per call; nodes must exist before penalties and edges are added.
    conflictGraph = new Graph();
    nodesToBoxes = conflictGraph.createNodeMap();
    nodesToID = conflictGraph.createNodeMap();
    createNodes(items);
    setOverlapPenalties(graph, items);
    createConflictEdges();

    // solveMIS returns nodes of the conflict graph, and their candidates are written to the labels
    // through propagate.
    NodeList selected = solveMIS(items);
    for (NodeCursor nc = selected.nodes(); nc.ok(); nc.next()) {
      ((LabelCandidate) nodesToBoxes.get(nc.node())).propagate();
    }
    // Releasing the fields lets the conflict graph be collected and leaves no stale state for the
    // next call.
    conflictGraph = null;
    nodesToBoxes = null;
    nodesToID = null;
  }

  /**
   * Chooses at most one candidate node per label item.
   */
  protected abstract NodeList solveMIS(LabelItem[] items);

  /**
   * Creates one conflict graph node for each candidate of each item.
   */
  protected void createNodes(LabelItem[] items)
  {
    // Nodes are created item by item, so the candidates of one item form a contiguous run of
    // nodes.
    for (int i = 0; i < items.length; i++) {
      for (YCursor c = items[i].getCandidates().cursor(); c.ok(); c.next()) {
        Node n = conflictGraph.createNode();
        nodesToBoxes.set(n, c.current());
        nodesToID.setInt(n, i);
      }
    }
  }

  /**
   * Joins each two candidates of different items whose boxes overlap with positive area.
   */
  private void createConflictEdges()
  {
    Node[] nodes = conflictGraph.getNodeArray();
    // Sorting by left edge lets the inner loop stop as soon as a candidate starts right of a's
    // box.
    Arrays.sort(nodes, new Comparator() {
      public int compare(Object a, Object b)
      {
        return Double.compare(box((Node) a).getX(), box((Node) b).getX());
      }
    });
    for (int i = 0; i < nodes.length; i++) {
      LabelCandidate a = box(nodes[i]);
      for (int j = i + 1; j < nodes.length; j++) {
        LabelCandidate b = box(nodes[j]);
        // Every later candidate starts at or right of a's right edge, so none can overlap it; a
        // box at x 10 does not conflict with a at x 0 and width 10, since touching borders share
        // no area.
        if (b.getX() >= a.getX() + a.getWidth()) {
          break;
        }
        // Only pairs of different items are joined, and each pair once because j runs past i only;
        // the y test is strict, so boxes that only touch vertically do not conflict either.
        if (nodesToID.getInt(nodes[i]) != nodesToID.getInt(nodes[j])
            && b.getY() < a.getY() + a.getHeight() && a.getY() < b.getY() + b.getHeight()) {
          conflictGraph.createEdge(nodes[i], nodes[j]);
        }
      }
    }
  }

  private LabelCandidate box(Node n)
  {
    return (LabelCandidate) nodesToBoxes.get(n);
  }

  /**
   * Gives each candidate as overlap penalty the area it shares with the boxes of nodes plus the
   * number of edge segments that cross it. A node label is not charged for its own node and its
   * edges, an edge label not for its own edge.
   */
  private void setOverlapPenalties(LayoutGraph graph, LabelItem[] items)
  {
    for (NodeCursor nc = conflictGraph.nodes(); nc.ok(); nc.next()) {
      LabelCandidate cand = box(nc.node());
      Object owner = cand.getOwner();
      // The owner is the label layout of the candidate; the node or edge it belongs to is excluded
      // from its own penalty below.
      Node ownerNode = owner instanceof NodeLabelLayout ? graph.getFeature((NodeLabelLayout) owner) : null;
      Edge ownerEdge = owner instanceof EdgeLabelLayout ? graph.getFeature((EdgeLabelLayout) owner) : null;
      double penalty = 0;
      for (NodeCursor gc = graph.nodes(); gc.ok(); gc.next()) {
        Node v = gc.node();
        if (v != ownerNode) {
          // w and h are the width and height of the intersection of the two boxes; candidate
          // (0,0,10,10) and node (5,5,20,20) give w = 10 - 5 = 5, h = 5, adding 25.
          double w = Math.min(cand.getX() + cand.getWidth(), graph.getX(v) + graph.getWidth(v))
            - Math.max(cand.getX(), graph.getX(v));
          double h = Math.min(cand.getY() + cand.getHeight(), graph.getY(v) + graph.getHeight(v))
            - Math.max(cand.getY(), graph.getY(v));
          if (w > 0 && h > 0) {
            penalty += w * h;
          }
        }
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // For an edge label ownerNode is null, so only its own edge is skipped; for a node label
        // all edges at its node are skipped.
        if (e == ownerEdge || e.source() == ownerNode || e.target() == ownerNode) {
          continue;
        }
        YPoint[] path = graph.getPath(e).toArray();
        // Each segment that passes through the box adds 1, so a path crossing the box twice adds
        // 2.
        for (int i = 0; i + 1 < path.length; i++) {
          if (crosses(cand, path[i], path[i + 1])) {
            penalty += 1;
          }
        }
      }
      cand.setOverlapPenalty(penalty);
    }
  }

  /**
   * Returns whether the segment passes through the interior of the box.
   */
  static boolean crosses(LabelCandidate box, YPoint p, YPoint q)
  {
    // The box is shrunk by eps on each side so that a segment running along or touching a border
    // does not count as crossing.
    double eps = 1e-6;
    double[] t = {0, 1};
    double dx = q.getX() - p.getX(), dy = q.getY() - p.getY();
    // Clips the segment's parameter range [0,1] against the four sides; box (0,0,10,10) and
    // segment (-5,5) to (15,5) give t from 0.25 to 0.75, so it crosses.
    return clip(-dx, p.getX() - (box.getX() + eps), t)
      && clip(dx, box.getX() + box.getWidth() - eps - p.getX(), t)
      && clip(-dy, p.getY() - (box.getY() + eps), t)
      && clip(dy, box.getY() + box.getHeight() - eps - p.getY(), t)
      && t[0] < t[1];
  }

  private static boolean clip(double d, double n, double[] t)
  {
    // A segment parallel to this side is inside its half plane everywhere or nowhere.
    if (d == 0) {
      return n >= 0;
    }
    double r = n / d;
    // A negative d means the segment enters across this side, so r raises the start; otherwise it
    // leaves and r lowers the end.
    if (d < 0) {
      t[0] = Math.max(t[0], r);
    } else {
      t[1] = Math.min(t[1], r);
    }
    return t[0] <= t[1];
  }
}
