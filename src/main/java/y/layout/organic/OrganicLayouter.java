/*
 * Runs the organic layout of a graph: doLayoutCore resets the edge paths, derives a mobility per
 * node from the sphere of action and the selection, and hands the graph to a ForceModel, which it
 * initializes and then runs for a number of rounds whose temperature, repulsion range and node
 * growth follow the progress. The tree beautifier, if active, works on the graph itself, so the
 * model's places are written before it and read back after it. Finally the overlaps are removed
 * and the places written to the graph.
 */
package y.layout.organic;

import java.util.Random;

import y.base.DataProvider;
import y.base.Node;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;

/**
 * A force directed layouter. Edges act as springs of the preferred edge length, all nodes repel
 * each other and overlapping nodes are pushed apart; an optional gravity pulls the nodes to their
 * barycenter. The nodes move by the sum of these forces, in rounds of decreasing temperature
 * that bounds each move.
 * <p>
 * The number of rounds grows with the iteration factor and the graph size, and the layout stops
 * early when the maximum duration is over (except in deterministic mode, where a fixed random
 * seed is used and time plays no part). The sphere of action decides which nodes move, read from
 * the data provider {@link Layouter#SELECTED_NODES}. The optional tree beautifier lays out tree
 * parts that hang on the rest of the graph as balloon trees. Edges are drawn straight.
 */
public class OrganicLayouter extends CanonicMultiStageLayouter {

  /** Initial placement: all moving nodes start at (0,0). */
  public static final byte AT_ORIGIN = 0;
  /** Initial placement: the moving nodes start at random places. */
  public static final byte RANDOM = 1;
  /** Initial placement: the nodes start where they are. */
  public static final byte AS_IS = 2;

  /** Sphere of action: all nodes move. */
  public static final byte ALL = 0;
  /** Sphere of action: the selected nodes move, the others move only a little. */
  public static final byte MAINLY_SELECTION = 1;
  /** Sphere of action: only the selected nodes move. */
  public static final byte ONLY_SELECTION = 2;

  /** the share of a full move that an unselected node makes with MAINLY_SELECTION */
  static final double DAMPING = 0.2;

  /** the share of the rounds in which the repulsion reaches all nodes */
  static final double UNFOLDING = 0.6;

  private int preferredEdgeLength = 80;
  private byte initialPlacement = AS_IS;
  private byte sphereOfAction = ALL;
  private double gravityFactor = 0.0;
  private boolean obeyNodeSize = true;
  private double iterationFactor = 3.0;
  private long maximumDuration = 30000;
  private boolean activateTreeBeautifier = false;
  private boolean activateDeterministicMode = false;

  public OrganicLayouter() {
  }

  /**
   * Sets the preferred length of the edges, measured between the node borders when node sizes are
   * obeyed, else between the node centers. Default: 80.
   */
  public void setPreferredEdgeLength(int length) {
    preferredEdgeLength = length;
  }

  public int getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  /**
   * Sets where the moving nodes start: {@link #AT_ORIGIN}, {@link #RANDOM} or {@link #AS_IS}
   * (default).
   */
  public void setInitialPlacement(int placement) {
    // Any value other than AT_ORIGIN or RANDOM is treated by ForceModel.init like AS_IS.
    initialPlacement = (byte) placement;
  }

  public byte getInitialPlacement() {
    return initialPlacement;
  }

  /**
   * Sets which nodes move: {@link #ALL} (default), {@link #MAINLY_SELECTION} or
   * {@link #ONLY_SELECTION}.
   */
  public void setSphereOfAction(int sphere) {
    // With a selection provider, any value other than ALL and MAINLY_SELECTION pins the unselected
    // nodes like ONLY_SELECTION.
    sphereOfAction = (byte) sphere;
  }

  public byte getSphereOfAction() {
    return sphereOfAction;
  }

  /**
   * Sets how strongly the nodes are pulled to their barycenter. Default: 0.
   */
  public void setGravityFactor(double factor) {
    gravityFactor = factor;
  }

  public double getGravityFactor() {
    return gravityFactor;
  }

  /**
   * Whether the node sizes are taken into account. If not, nodes count as points. Default: true.
   */
  public void setObeyNodeSize(boolean obey) {
    obeyNodeSize = obey;
  }

  public boolean getObeyNodeSize() {
    return obeyNodeSize;
  }

  /**
   * Sets the factor for the number of rounds, which is this factor times the graph size plus a
   * constant. Default: 3.
   */
  public void setIterationFactor(double factor) {
    iterationFactor = factor;
  }

  public double getIterationFactor() {
    return iterationFactor;
  }

  /**
   * Sets the time in milliseconds after which the layout ends its rounds. Default: 30000.
   */
  public void setMaximumDuration(long duration) {
    maximumDuration = duration;
  }

  public long getMaximumDuration() {
    return maximumDuration;
  }

  /**
   * Whether tree parts hanging on the graph are laid out as balloon trees. Default: false.
   */
  public void setActivateTreeBeautifier(boolean activate) {
    activateTreeBeautifier = activate;
  }

  public boolean getActivateTreeBeautifier() {
    return activateTreeBeautifier;
  }

  /**
   * Whether the same input always gives the same layout. Default: false.
   */
  public void setActivateDeterministicMode(boolean activate) {
    activateDeterministicMode = activate;
  }

  public boolean getActivateDeterministicMode() {
    return activateDeterministicMode;
  }

  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  public void doLayoutCore(LayoutGraph graph) {
    // Paths are reset even before the empty check, so every edge ends up straight.
    LayoutTool.resetPaths(graph);
    if (graph.isEmpty()) {
      return;
    }
    long start = System.currentTimeMillis();
    // Deterministic mode uses a fixed seed; otherwise the start time seeds the random numbers.
    Random random = new Random(activateDeterministicMode ? 4711L : start);
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    double[] mobility = new double[n];
    DataProvider selected = graph.getDataProvider(Layouter.SELECTED_NODES);
    for (int i = 0; i < n; i++) {
      mobility[i] = 1;
      // Without a SELECTED_NODES provider every node moves fully, whatever the sphere of action.
      if (sphereOfAction != ALL && selected != null && !selected.getBool(nodes[i])) {
        mobility[i] = sphereOfAction == MAINLY_SELECTION ? DAMPING : 0;
      }
    }

    ForceModel model = new ForceModel(graph, nodes, mobility, random);
    model.preferredEdgeLength = preferredEdgeLength;
    model.obeyNodeSize = obeyNodeSize;
    model.gravityFactor = gravityFactor;
    model.init(initialPlacement);
    // With factor 3, 10 nodes and 15 edges this gives 3 · (100 + 20 + 15) = 405 rounds.
    int rounds = (int) Math.ceil(iterationFactor * (100 + 2 * n + graph.edgeCount()));
    for (int r = 0; r < rounds; r++) {
      // The progress counts the rounds done, or the time used if that is more, so the schedule
      // below ends cool when the time is over.
      double progress = (double) r / rounds;
      if (!activateDeterministicMode) {
        long used = System.currentTimeMillis() - start;
        // A maximum duration of 0 or less sets progress to 1, which ends the loop before its first
        // round outside deterministic mode.
        progress = Math.max(progress, maximumDuration > 0 ? (double) used / maximumDuration : 1);
        if (progress >= 1) {
          break;
        }
      }
      // The temperature falls linearly from the edge length to a small rest. The repulsion reaches
      // far while the graph unfolds, and only the near nodes once the edges settle to their length.
      // The nodes grow to their sizes meanwhile.
      double unfolded = progress / UNFOLDING;
      // At length 80 and progress 0.5 the temperature is 41; at progress 0.3 growth is 0.5 and the
      // range infinite, and from progress 0.6 on the range is 160 and growth 1.
      model.round(preferredEdgeLength * (1.0 - progress) + 1.0,
          unfolded < 1 ? Double.POSITIVE_INFINITY : ForceModel.RANGE * preferredEdgeLength,
          Math.min(1, unfolded));
    }
    if (activateTreeBeautifier) {
      // The tree beautifier reads the node places from the graph, so the model's places are
      // written first.
      model.write();
      new TreeBeautifier(graph, preferredEdgeLength, mobility).run();
      // The balloon trees may land on other nodes, so the overlaps are removed after them.
      for (int i = 0; i < n; i++) {
        model.x[i] = graph.getCenterX(nodes[i]);
        model.y[i] = graph.getCenterY(nodes[i]);
      }
    }
    // Runs in every case, with or without the tree beautifier, before the final write.
    model.removeOverlaps();
    model.write();
  }
}
