/*
 * Orders the nodes inside each layer of a layered graph to reduce edge crossings, given a
 * node-to-layer map. getLayers seeds each layer's order from a directed DFS that starts at a
 * temporary root. optimizeCrossings then alternates downward and upward sweeps that sort each
 * layer by barycenter or median weights of its neighbors, counts crossings after each sweep, keeps
 * the best order and finally aligns chains of degree-one nodes. The positions array is the shared
 * state: sweeps, comparators and crossing counts read it, and applyLayerOrder copies it back into
 * the layer lists. Up to 20 restarts from randomized DFS orders may follow while time and
 * crossings remain, and port constraints become west, none or east codes that add crossing counts
 * and shift barycenters.
 */
package y.layout.hierarchic;

import java.util.Arrays;
import java.util.Comparator;

import y.algo.AlgorithmAbortedException;
import y.algo.Dfs;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.YRandom;

/**
 * This class defines a strategy for node distribution on Layers.
 */
public class ClassicLayerSequencer implements LayerSequencer {


  /**
   * Layer index of each node; reverseGraph renumbers it while the graph is flipped, and a second
   * call puts the original numbers back.
   */
  private NodeMap layerOf;
  /**
   * reusable temporary storage
   */
  private ListCell[] listCells;

  /**
   * Map that provides for each node its position
   * in its layer.
   */
  private int[] positions;

  /**
   * Temporary storage.
   */
  private Node[] nodeBuffer;
  /**
   * Temporary storage.
   */
  private double[] weights;

  /**
   * Scratch for medianOf, filled from index 0 with the positions of one node's neighbors and then
   * sorted.
   */
  private int[] neighborPositions;

  //comparators
  private Comparator positionComparator;
  /**
   * Orders nodes by ascending weights entry; sortLayer uses it in every sweep.
   */
  private Comparator weightComparator;

  /**
   * Graph being sequenced; assignLayers adds a temporary root to it, reverseGraph reverses and
   * re-sorts its edges, and extractLayers drops the reference.
   */
  private Graph graph;
  private int layerCount;

  /**
   * One list per layer in current left-to-right order, index 0 on top; after assignIndices,
   * sortLayer or applyLayerOrder the list order matches positions.
   */
  private NodeList[] layers;

  /**
   * Created with a fixed seed in initialize; feeds the random DFS successor order, the
   * tie-breaking jitter in sweeps and shuffleLayers.
   */
  private YRandom random;
  /**
   * Maximum runtime  for recursive layer sequencing. The default is practically unlimited.
   */
  private long maxDuration = Integer.MAX_VALUE;

  /**
   * Start time of current execution.
   */
  private long startTime;

  /**
   * Crossing count of the order returned by the last getLayers call, port-based counts included.
   */
  private int crossingCount;

  /**
   * The heuristic that is used for positioning nodes in a layer,
   * default is simple barycenter method.
   */
  private byte weightHeuristic = BARYCENTER_HEURISTIC;

  /**
   * Flag to enable a special technique to align chains of degree 1.
   */
  private boolean removeFalseCrossings = true;

  /**
   * Read by sweepLayers, which then runs stabilizeOrder before counting crossings.
   */
  private boolean useTransposition = false;


  /**
   * Toggled by every reverseGraph call, so it is true while the graph is reversed between two
   * paired calls.
   */
  private boolean transposed = false;

  private static final boolean debugEnabled = false;

  //port assignments
  private int[] sourcePortCodes;
  /**
   * Per-edge side codes indexed by edge index, built by initPortConstraints; each array stays null
   * when its data provider is absent, and reverseGraph swaps the two arrays.
   */
  private int[] targetPortCodes;

  /**
   * The numeric order west < none < east matters: the inversion counters compare codes with > and
   * the false-crossing counts assume this left-to-right sequence.
   */
  private static final int WEST_PORT = -1;
  private static final int NO_PORT = 0;
  private static final int EAST_PORT = 1;


  /**
   * Heuristic that is used to position nodes inside a layer.
   * At each node, a specific value is calculated that still
   * inhibits crossings to a high degree. Afterwards the layer is sorted
   * accorded to these values.
   */
  public static final byte BARYCENTER_HEURISTIC = 0;
  /**
   * Heuristic that is used to position nodes inside a layer.
   * At each node, the median of the positions of its neighbors
   * is calculated. Afterwards the layer is sorted
   * accorded to these values.
   */
  public static final byte MEDIAN_HEURISTIC = 1;

  /**
   * optimizeCrossings multiplies the direction by -1 after each sweep to alternate downward and
   * upward passes.
   */
  private static final int FORWARD_DIRECTION = 1;
  private static final int BACKWARD_DIRECTION = -1;



  /**
   * Sets if the sequencer shall swap adjacent nodes of a layer to reduce crossings.
   * Default is false.
   */
  public void setUseTransposition(boolean useTransposition) {
    this.useTransposition = useTransposition;
  }

  /**
   * Indicates whether internal transposition will be used.
   */
  public boolean getUseTransposition() {
    return useTransposition;
  }

  /**
   * Determines the <code>weightHeuristic</code> to be
   * used. The heuristic is one of <ul>
   * <li> BARYCENTER_HEURISTIC
   * <li> MEDIAN_HEURISTIC
   *
   * </ul>
   * @param weightHeuristic the weight heuristic to be used
   */
  public void setWeightHeuristic(byte weightHeuristic) {
    this.weightHeuristic = weightHeuristic;
  }

  /**
   * Gets the current <code>weightHeuristic</code>
   * @see #setWeightHeuristic(byte)
   */
  public byte getWeightHeuristic() {
    return weightHeuristic;
  }


  /**
   * Determines whether a special technique to congest edges shall be used.
   * This technique ensures that no false crossings of chains of degree 1
   * of the sequenced graphs are introduced. Default is true.
   * @param removeFalseCrossings if true a special technique to congest edges is used.
   *
   */
  public void setRemoveFalseCrossings(boolean removeFalseCrossings) {
    this.removeFalseCrossings = removeFalseCrossings;
  }

  /**
   * Returns whether this sequencer will use this feature.
   */
  public boolean getRemoveFalseCrossings() {
    return removeFalseCrossings;
  }



  /**
   * Sets the maximum duration that the layer sequencing is allowed to use.
   * Specifying a maximum duration turns the sequencing into an anytime
   * algorithm. This means at each time the current best result will be returned.
   * @param maxDuration a value representing the maximum milliseconds that may be used for the sequencing
   */
  public void setMaximalDuration(long maxDuration) {
    this.maxDuration = maxDuration;
  }

  public int getRecentCrossingNumber() {
    return crossingCount;
  }

  /**
   * The first run takes the DFS children in the graph's own edge order, and restarts randomize it.
   * Best orders are stored as positions by node index, which remain comparable because every run
   * places the same nodes.
   */
  public NodeList[] getLayers(LayoutGraph graph, NodeMap layerOfMap, int layerCount) {
    initialize(graph, layerOfMap, layerCount);


    assignLayers(false);
    int bestCount = optimizeCrossings();

    // Randomized Bounds
    if (isTimeRemaining() && bestCount > 0) {
      // Holds the order left by the first optimizeCrossings until a restart beats its count.
      int[] bestOrder = snapshotOrder();

      //randomized version
      for (int i = 0; i < 20 && bestCount > 0 && isTimeRemaining(); i++) {
        // assignLayers rebuilds the lists from a fresh DFS; it needs layerOf intact, which holds
        // because optimizeCrossings reverses the graph an even number of times.
        assignLayers(true);
        int newCount = optimizeCrossings();
        if (newCount < bestCount) {
          saveOrder(bestOrder);
          bestCount = newCount;
        }
      }
      // The lists still hold the last run's order, which may be worse, so the best positions are
      // restored and copied into them.
      restoreOrder(bestOrder);
      applyLayerOrder();
    }

    crossingCount = bestCount;
    return extractLayers();
  }

  /**
   * Maps each edge's PortConstraint to a side code. At the source, north counts as west; at the
   * target, south counts as west; any other side and a missing constraint give NO_PORT. Indexing
   * relies on edge indices staying below the edge count measured here.
   */
  private void initPortConstraints() {
    DataProvider sourcePortDP = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    DataProvider targetPortDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);

    if (sourcePortDP != null) {
      sourcePortCodes = new int[graph.edgeCount()];
      EdgeCursor ec = graph.edges();
      while (ec.ok()) {
        Edge e = ec.edge();
        PortConstraint pc = (PortConstraint) sourcePortDP.get(e);
        if (pc == null) {
          sourcePortCodes[e.index()] = NO_PORT;
        } else {
          if (pc.isAtEast()) {
            sourcePortCodes[e.index()] = EAST_PORT;
          } else if (pc.isAtWest() || pc.isAtNorth()) {
            sourcePortCodes[e.index()] = WEST_PORT;
          } else {
            sourcePortCodes[e.index()] = NO_PORT;
          }
        }
        ec.next();
      }
    }

    if (targetPortDP != null) {
      targetPortCodes = new int[graph.edgeCount()];
      EdgeCursor ec = graph.edges();
      while (ec.ok()) {
        Edge e = ec.edge();
        PortConstraint pc = (PortConstraint) targetPortDP.get(e);
        if (pc == null) {
          targetPortCodes[e.index()] = NO_PORT;
        } else {
          if (pc.isAtEast()) {
            targetPortCodes[e.index()] = EAST_PORT;
          } else if (pc.isAtWest() || pc.isAtSouth()) {
            targetPortCodes[e.index()] = WEST_PORT;
          } else {
            targetPortCodes[e.index()] = NO_PORT;
          }
        }
        ec.next();
      }
    }


  }

  /**
   * Must run before any other step: it records the start time for the duration limit, creates
   * comparators that read weights and positions by node index, and sizes the node-indexed buffers
   * from the current node count.
   */
  private void initialize(Graph graph, NodeMap layerOf, int layerCount) {
    startTime = System.currentTimeMillis();

    this.graph = graph;
    this.layerOf = layerOf;
    this.layerCount = layerCount;

    weightComparator = new Comparator() {
      public int compare(Object o1, Object o2) {
        double weightDiff = weights[((Node) o1).index()] - weights[((Node) o2).index()];
        return weightDiff > 0 ? 1 : weightDiff < 0 ? -1 : 0;
      }
    };

    positionComparator = new Comparator() {
      public int compare(Object o1, Object o2) {
        return positions[((Node) o1).index()] - positions[((Node) o2).index()];
      }
    };

    // Seeded with the same constant on every call.
    random = new YRandom(666);

    // one list per layer
    layers = new NodeList[layerCount];
    for (int i = 0; i < layers.length; i++) {
      layers[i] = new NodeList();
    }

    positions = new int[this.graph.nodeCount()];
    nodeBuffer = new Node[this.graph.nodeCount()];
    weights = new double[this.graph.nodeCount() + 1];
    neighborPositions = new int [this.graph.nodeCount()];

    initPortConstraints();
  }

  /**
   * Drops the references to the graph and scratch buffers, then hands out the layer lists and
   * clears the field, so the sequencer keeps no link to the returned lists.
   */
  private NodeList[] extractLayers() {
    layerOf = null;
    listCells = null;
    nodeBuffer = null;
    weights = null;
    neighborPositions = null;
    positionComparator = null;
    weightComparator = null;
    graph = null;

    NodeList[] result = this.layers;
    this.layers = null;
    return result;
  }

  /**
   * Polled only between sweeps, restarts and the checks in getLayers, so a single sweep can run
   * past maxDuration.
   */
  private boolean isTimeRemaining() {
    if ((System.currentTimeMillis() - startTime) > maxDuration) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Gives each successor a random weight and sorts the node's out-edges by it, so the next DFS
   * explores children in random order. Weights are written just before each node's own sort, so a
   * successor shared by several nodes may rank differently under each parent.
   */
  private void randomizeSuccessorOrder() {
    NodeCursor nodeCursor = graph.nodes();
    while (nodeCursor.ok()) {
      NodeCursor currentCursor = nodeCursor.node().successors();
      while (currentCursor.ok()) {
        weights[currentCursor.node().index()] = random.nextInt();
        currentCursor.next();
      }
      nodeCursor.node().sortOutEdges(new Comparator() {

        public int compare(Object o1, Object o2) {
          return Double.compare(weights[((Edge) o1).target().index()],
              weights[((Edge) o2).target().index()]);
        }
      });
      nodeCursor.next();
    }
  }

  /**
   * Rebuilds every layer list from a directed DFS: preVisit appends each node to its layer's list,
   * so the order inside a layer is the DFS discovery order, and assignIndices then numbers the
   * positions.
   */
  private void assignLayers(boolean randomized) {

    for (int i = 0; i < layers.length; i++) {
      layers[i].clear();
    }

    // A root in layer 0 with an edge to every node lacking in-edges lets one DFS start from all
    // sources at once.
    Node virtualRoot = graph.createNode();
    layerOf.setInt(virtualRoot, 0);

    for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
      if (nodeCursor.node().inDegree() == 0 && nodeCursor.node() != virtualRoot) {
        graph.createEdge(virtualRoot, nodeCursor.node());
      }
    }

    if (randomized) {
      randomizeSuccessorOrder();
    }

    //do dfs
    Dfs dfs = new Dfs() {
      public void preVisit(Node n, int comingFrom) {
        int l = layerOf.getInt(n);
        layers[l].addLast(n);
      }
    };

    dfs.setDirectedMode(true);
    dfs.start(graph, virtualRoot);
    // The root is visited first, so it heads layers[0] and pop removes exactly it; removing the
    // node also deletes its temporary edges.
    layers[0].pop();
    graph.removeNode(virtualRoot);
    //set index for each node to define order in layer
    assignIndices();
  }

  /**
   * Sorts each node's in-edges by source position and out-edges by target position; both crossing
   * counters walk edge lists assuming this order.
   */
  private void sortEdgesByOrder() {
    OutTargetOrderComparator outComparator = new OutTargetOrderComparator();
    InSourceOrderComparator inComparator = new InSourceOrderComparator();
    graph.sortEdges(inComparator, outComparator);
  }

  /**
   * Sums the crossings between each pair of adjacent layers and the port-induced crossings at each
   * node; edges are sorted first because both parts read edge lists in position order.
   */
  private int countCrossings() {

    sortEdgesByOrder();

    //real crossings
    int realCrossings = 0;

    for (int i = 1; i < layers.length; i++) {
      realCrossings += countLayerCrossings(layers[i - 1], layers[i]);
    }

    //false crossings
    int falseCrossings = 0;
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node n = nc.node();

      //source port crossings
      if (sourcePortCodes != null) {
        int noPortCount = 0;
        int eastPortCount = 0;
        int westPortCount = 0;
        // Out-edges come in target order; each west edge after east or unconstrained ones, and
        // each unconstrained edge after east ones, counts one crossing per such pair. Example:
        // codes east, none, west in that order give 1 + 2 = 3.
        for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          switch (sourcePortCodes[e.index()]) {
            case WEST_PORT:
              westPortCount++;
              falseCrossings += (eastPortCount + noPortCount);
              break;
            case NO_PORT:
              noPortCount++;
              falseCrossings += eastPortCount;
              break;
            case EAST_PORT:
              eastPortCount++;
              break;
          }
        }
      }

      //target port crossings
      if (targetPortCodes != null) {
        int noPortCount = 0;
        int eastPortCount = 0;
        int westPortCount = 0;
        // Same count over the in-edges, which come in source order.
        for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
          switch (targetPortCodes[e.index()]) {
            case WEST_PORT:
              westPortCount++;
              falseCrossings += (eastPortCount + noPortCount);
              break;
            case NO_PORT:
              noPortCount++;
              falseCrossings += eastPortCount;
              break;
            case EAST_PORT:
              eastPortCount++;
              break;
          }
        }
      }
      nc.next();
    }

    return realCrossings + falseCrossings;
  }

  /**
   * Walks both layers by index in lockstep, the upper node before the lower one at each index.
   * Each edge is entered once into the opposite side's open list by whichever endpoint is reached
   * first and taken out when the other endpoint is reached. listCells is reallocated for each
   * layer pair.
   */
  private int countLayerCrossings(YList upperLayer, YList lowerLayer) {
    YCursor upperCursor = upperLayer.cursor();
    YCursor lowerCursor = lowerLayer.cursor();

    YList upperOut = new YList();
    YList lowerOut = new YList();

    listCells = new ListCell[graph.nodeCount()];

    int crossings = 0;


    while (upperCursor.ok() && lowerCursor.ok()) {
      crossings += countNodeCrossings((Node) upperCursor.current(), upperOut, lowerOut, true);
      crossings += countNodeCrossings((Node) lowerCursor.current(), lowerOut, upperOut, false);

      upperCursor.next();
      lowerCursor.next();
    }

    // Remaining nodes of whichever layer is longer.
    while (upperCursor.ok()) {
      crossings += countNodeCrossings((Node) upperCursor.current(), upperOut, lowerOut, true);
      upperCursor.next();
    }

    while (lowerCursor.ok()) {
      crossings += countNodeCrossings((Node) lowerCursor.current(), lowerOut, upperOut, false);
      lowerCursor.next();
    }

    return crossings;
  }

  /**
   * Takes out every open entry for n from the list on its own side, up to the last cell recorded
   * for it. With k removed entries, w = k * in.size() plus, for each removed entry, the count of
   * entries still before it. Example: [a, n, b, n] with 4 entries in the other list gives k = 2
   * and offsets 1 and 2, so w = 2*4 + 3 = 11. Then n opens entries for its neighbors not yet
   * reached.
   */
  private int countNodeCrossings(Node n, YList out, YList in, boolean upper) {
    int currentPosition = 0;
    int crossings = 0;
    int mostFalseCrossingsLimit = 0;
    // Null means no entry for n is open, so nothing is removed.
    if (listCells[n.index()] != null) {
      ListCell limit = out.succCell(listCells[n.index()]);

      ListCell cell = out.firstCell();

      while (cell != limit) {
        if ((Node) out.getInfo(cell) == n) {
          crossings++;
          mostFalseCrossingsLimit += currentPosition;
          out.removeCell(cell);
        } else {
          currentPosition++;
        }
        cell = out.succCell(cell);
      }
    }

    int w = (crossings * in.size()) + mostFalseCrossingsLimit;
    int last = -1;
    // Neighbors must arrive in ascending position, which sortEdgesByOrder provides, and the
    // message reports otherwise. Upper nodes use >= so an edge between equal indices opens here,
    // and lower nodes use > so it does not open twice.
    if (upper) {
      for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
        if (positions[nc.node().index()] < last) {
          printMessage("succ trouble");
        }
        last = positions[nc.node().index()];
        if (positions[nc.node().index()] >= positions[n.index()])
          listCells[nc.node().index()] = in.addLast(nc.node());
      }
    } else {
      for (NodeCursor nc = n.predecessors(); nc.ok(); nc.next()) {
        if (positions[nc.node().index()] < last) {
          printMessage("pred trouble");
        }
        last = positions[nc.node().index()];
        if (positions[nc.node().index()] > positions[n.index()])
          listCells[nc.node().index()] = in.addLast(nc.node());
      }
    }

    return w;
  }

  /**
   * Alternates downward and upward sweeps and keeps the positions with the lowest count. It stops
   * at zero crossings, on timeout, or after three sweeps in total, not necessarily in a row, have
   * failed to improve.
   */
  private int optimizeCrossings() {
    AlgorithmAbortedException.check(); //Check here if we need to cancel the algorithm run

    int bestCount;
    int boredCount = 0;

    // Taken before any sweep, so the restore below works even when no sweep improves.
    int[] bestOrder = snapshotOrder();

    bestCount = countCrossings();

    int direction = FORWARD_DIRECTION;

    while (boredCount < 3 && isTimeRemaining() && bestCount > 0) {

      int cost = sweepLayers(direction == FORWARD_DIRECTION);

      if (cost < bestCount) { //so far the best we ever had
        saveOrder(bestOrder);
        bestCount = cost;
      } else {
        boredCount++;
      }
      direction *= -1; //switch direction
    }

    // The last sweep may be worse than the best one, so the best positions are restored and
    // applied.
    restoreOrder(bestOrder);
    applyLayerOrder();

    //try special technique to congest edges if still crossings are necessary
    boolean successCongest = true;
    int limit = 0;
    // Each round aligns chains downward, then on the reversed graph for upward chains, and
    // reverses back. Rounds repeat while the count drops, and the returned count is the one
    // measured after the last round.
    while (successCongest == true && bestCount > 0 && removeFalseCrossings && bestCount > 0) {
      limit++;
      alignChains();
      reverseGraph();
      alignChains();
      reverseGraph();
      int newCount = countCrossings();
      if (newCount < bestCount) {
        successCongest = true;
      } else {
        successCongest = false;
      }
      bestCount = newCount;
    }

    return bestCount;
  }

  /**
   * Reorders chains of nodes with in- and out-degree one that leave a common branching node, so
   * that they keep the same relative order in every layer they pass. chains[marker] has one edge
   * bucket per layer distance from the branching node; bucket k collects marked edges whose target
   * lies k+1 layers below it.
   */
  private void alignChains() {
    EdgeMap em = markBranchEdges();

    // Slots are read from this copy, so writes to positions during the reassignment do not change
    // which slot a later node gets.
    int[] orderBuffer = snapshotOrder();
    YList[][] chains = new YList[graph.nodeCount()][];

    // Bottom-up scan: the first chain node met for a marker is its deepest one, and that node's
    // distance sizes the marker's bucket array.
    for (int i = layers.length - 1; i >= 0; i--) {
      YCursor cursor = layers[i].cursor();
      while (cursor.ok()) {
        Node n = (Node) cursor.current();

        if (n.inDegree() == 1 && n.outDegree() == 1) {
          Node marker = (Node) em.get(n.firstOutEdge());
          if (marker != null) {
            if (chains[marker.index()] == null) {
              int spanLength = layerDistance(n, marker);
              chains[marker.index()] = new YList[spanLength + 1];
              for (int x = chains[marker.index()].length - 1; x >= 0; x--) {
                chains[marker.index()][x] = new YList();
              }
            }
          }
        }
        cursor.next();
      }
    }

    // Top-down scan fills the buckets in layer order and, within a layer, in list order: a chain
    // node files its in-edge, and any other node files each marked in-edge, which ends a chain.
    for (int i = 0; i < layers.length; i++) {
      YCursor cursor = layers[i].cursor();
      while (cursor.ok()) {
        Node n = (Node) cursor.current();

        if (n.inDegree() == 1 && n.outDegree() == 1) {
          Node marker = (Node) em.get(n.firstOutEdge());
          if (marker != null) {
            int index = marker.index();
            int span = layerDistance(n, marker) - 1;
            chains[index][span].addLast(n.firstInEdge());
          }
        } else {
          EdgeCursor ec = n.inEdges();
          while (ec.ok()) {
            Edge e = ec.edge();
            Node marker = (Node) em.get(e);
            if (marker != null) {
              int index = marker.index();
              int span = layerDistance(n, marker) - 1;
              chains[index][span].addLast(e);
            }
            ec.next();
          }
        }

        cursor.next();
      }
    }


    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (chains[n.index()] != null) {
        EdgeCursor ec = n.outEdges();
        while (ec.ok()) {
          Node marker = (Node) em.get(ec.edge());
          if (marker != null) {
            YList[] currentChain = chains[marker.index()];

            // Each round walks down the buckets taking the first edge while its target is a chain
            // node; the first edge whose target is not one (e1) closes a chain. Moving up that
            // chain, each chain node takes the slot of the first remaining node in its layer's
            // bucket, so chains are laid out left to right in the order the rounds close them.
            while (currentChain[0].size() > 0) {
              int span = 0;
              Edge e1;
              while (true) {
                e1 = (Edge) currentChain[span].first();
                Node target = e1.target();
                if (target.inDegree() == 1 && target.outDegree() == 1) {
                  span++;
                } else {
                  break;
                }
              }

              currentChain[span].pop();


              Node sourceNode = e1.source();
              Node targetNode = ((Edge) currentChain[span - 1].pop()).target();

              span--;

              while (span >= 0) {
                // Skipped when the node already holds that slot.
                if (orderBuffer[sourceNode.index()] != orderBuffer[targetNode.index()]) {
                  positions[sourceNode.index()] = orderBuffer[targetNode.index()];
                }
                sourceNode = sourceNode.firstInEdge().source();

                span--;
                if (span >= 0) targetNode = ((Edge) currentChain[span].pop()).target();
              }
            }
          }
          ec.next();
        }
      }
    }

    // Positions now form a new order within each layer, and applyLayerOrder copies it into the
    // lists.
    applyLayerOrder();
    graph.disposeEdgeMap(em);
  }

  /**
   * Positive when n lies below marker in the current layer numbering.
   */
  private int layerDistance(Node n, Node marker) {
    return layerOf.getInt(n) - layerOf.getInt(marker);
  }

  /**
   * Maps each chain edge to the branching node it starts from. A node qualifies only with at least
   * two successors of in- and out-degree one; each such chain is followed downward, marking every
   * edge up to and including the one into the first node that is not a chain node.
   */
  private EdgeMap markBranchEdges() {
    EdgeMap em = graph.createEdgeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();

      if (n.outDegree() > 1) {
        int count = 0;
        for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
          Node m = ec.edge().target();
          if (m.inDegree() == 1 && m.outDegree() == 1) {
            count++;
          }
        }

        if (count > 1) {
          for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node m = e.target();
            if (m.inDegree() == 1 && m.outDegree() == 1) {
              while (m.inDegree() == 1 && m.outDegree() == 1) {
                em.set(e, n);
                e = m.firstOutEdge();
                m = e.target();
              }
              em.set(e, n);
            }
          }
        }
      }
    }

    return em;
  }

  /**
   * Puts each node of a layer at the slot given by toSwap in nodeBuffer, then refills the cells in
   * buffer order and renumbers positions to match.
   */
  private void shuffleLayers() {
    for (int i = 0; i < layers.length; i++) {
      YList layer = layers[i];
      int[] toSwap = random.getUniqueArray(layer.size(), 0, layer.size());
      int j = 0;
      for (ListCell lc = layer.firstCell(); lc != null; lc = lc.succ()) {
        Node n = (Node) lc.getInfo();
        nodeBuffer[toSwap[j]] = n;
        j++;
      }
      j = 0;
      for (ListCell lc = layer.firstCell(); lc != null; lc = lc.succ()) {
        Node n = nodeBuffer[j];
        lc.setInfo(n);
        positions[n.index()] = j;
        j++;
      }
    }
  }

  /**
   * Downward (true) skips layer 0 and weights nodes by their in-edges or predecessors; upward
   * skips the last layer and uses out-edges or successors. Each layer is sorted right after its
   * weights are set, so the next layer sees the new positions.
   */
  private int sweepLayers(boolean direction) {
    if (direction) {
      for (int i = 1; i < layers.length; i++) {
        YList layer = layers[i];

        YCursor nc = layer.cursor();
        while (nc.ok()) {
          Node n = (Node) nc.current();
          switch (weightHeuristic) {
            case BARYCENTER_HEURISTIC:
              weights[n.index()] = barycenter(n, n.inEdges());
              break;
            case MEDIAN_HEURISTIC:
              weights[n.index()] = medianOf(n, n.predecessors());
              break;
          }

          // Jitter in [0, 0.01) breaks exact ties between weights at random.
          weights[n.index()] += random.nextDouble() / 100.0;

          nc.next();
        }

        sortLayer(layer, weightComparator);
      }
    } else {
      for (int i = layers.length - 2; i >= 0; i--) {
        YList layer = layers[i];

        for (YCursor nc = layer.cursor(); nc.ok(); nc.next()) {
          Node n = (Node) nc.current();
          switch (weightHeuristic) {
            case BARYCENTER_HEURISTIC:
              weights[n.index()] = barycenter(n, n.outEdges());
              break;
            case MEDIAN_HEURISTIC:
              weights[n.index()] = medianOf(n, n.successors());
              break;
          }
          weights[n.index()] += random.nextDouble() / 100.0;


        }

        sortLayer(layer, weightComparator);
      }
    }

    if (useTransposition) {
      stabilizeOrder();
    }
    return countCrossings();
  }


  /**
   * Median of the neighbor positions; a node without neighbors keeps its own position. An odd
   * count gives the middle value, and two neighbors give their integer average (1 and 4 give 2). A
   * larger even count leans toward the side with the smaller spread: 0, 1, 5, 9 give left spread 1
   * and right spread 4, so (1*4 + 5*1)/5 = 1 in integer arithmetic.
   */
  private double medianOf(Node n, NodeCursor cursor) {

    int x = 0;
    // The count is read before the loop consumes the cursor.
    int size = cursor.size();
    while (cursor.ok()) {
      neighborPositions[x] = positions[cursor.node().index()];
      cursor.next();
      x++;
    }

    Arrays.sort(neighborPositions, 0, size);

    int m = size / 2;

    //determine median
    if (size == 0) {
      return positions[n.index()];
    } else {
      if (size % 2 == 1) {
        return neighborPositions[m];
      } else if (size == 2) {
        return (neighborPositions[0] + neighborPositions[1]) / 2;
      }
      //calculate a weighted average of left and median and right and median
      int leftmostDistance = neighborPositions[m - 1] - neighborPositions[0];
      int rightmostDistance = neighborPositions[size - 1] - neighborPositions[m];
      if (leftmostDistance + rightmostDistance == 0) {
        return (neighborPositions[m - 1] + neighborPositions[m]) / 2;
      }

      return (neighborPositions[m - 1] * rightmostDistance +
          neighborPositions[m] * leftmostDistance) /
          (leftmostDistance + rightmostDistance);
    }
  }

  /**
   * Mean of the neighbor positions, or the node's own position when it has no neighbors.
   */
  private double barycenter(Node n, NodeCursor cursor) {
    double sum = 0;

    if (cursor.size() != 0) {
      while (cursor.ok()) {
        sum += positions[cursor.node().index()];
        cursor.next();
      }

      return sum / cursor.size();
    } else {
      return positions[n.index()];
    }
  }

  /**
   * Mean position of the far endpoints of n's edges, each shifted by -0.1 for a west port and +0.1
   * for an east port at that end. Example: in-edges from positions 2 and 4, one with an east
   * source port, give (2 + 4 + 0.1) / 2 = 3.05.
   */
  private double barycenter(Node n, EdgeCursor cursor) {
    double sum = 0;

    if (cursor.size() != 0) {
      while (cursor.ok()) {
        Edge e = cursor.edge();

        // Out-edges use the target's port code and in-edges the source's, that is, the port at the
        // neighbor's end.
        if (e.source() == n) {
          sum += positions[e.target().index()];
          if (targetPortCodes != null) {
            switch (targetPortCodes[e.index()]) {
              case WEST_PORT:
                sum -= 0.1;
                break;
              case EAST_PORT:
                sum += 0.1;
                break;
            }
          }
        } else {
          sum += positions[e.source().index()];
          if (sourcePortCodes != null) {
            switch (sourcePortCodes[e.index()]) {
              case WEST_PORT:
                sum -= 0.1;
                break;
              case EAST_PORT:
                sum += 0.1;
                break;
            }
          }
        }
        cursor.next();
      }

      return sum / cursor.size();
    } else {
      return positions[n.index()];
    }
  }

  /**
   * Copies positions by node index; order must be exactly as long as positions.
   */
  private void saveOrder(int[] order) {
    for (int i = 0; i < order.length; i++) {
      order[i] = positions[i];
    }
  }

  private void restoreOrder(int[] order) {
    for (int i = 0; i < order.length; i++) {
      positions[i] = order[i];
    }
  }

  private int[] snapshotOrder() {
    int[] rv = new int[positions.length];
    saveOrder(rv);
    return rv;
  }

  /**
   * Numbers each layer's nodes 0, 1, 2, … in list order; positions are relative within a layer, so
   * nodes in different layers share values.
   */
  private void assignIndices() {

    for (int i = 0; i < layers.length; i++) {
      int pos = 0;
      for (YCursor yc = layers[i].cursor(); yc.ok(); yc.next()) {
        Node n = (Node) yc.current();
        positions[n.index()] = pos;
        pos++;
      }
    }
  }

  /**
   * Rewrites each layer so the node at position p sits in cell p. The positions of a layer must be
   * exactly 0 to size-1, each once; cells are reused and only their contents change.
   */
  private void applyLayerOrder() {
    for (int i = 0; i < layers.length; i++) {
      YList layer = layers[i];

      for (ListCell lc = layer.firstCell(); lc != null; lc = lc.succ()) {
        Node n = (Node) lc.getInfo();
        nodeBuffer[positions[n.index()]] = n;
      }
      int j = 0;
      for (ListCell lc = layer.firstCell(); lc != null; lc = lc.succ()) {
        lc.setInfo(nodeBuffer[j]);
        j++;
      }
    }
  }

  /**
   * Arrays.sort on objects is stable, so nodes with equal weights keep their current relative
   * order; positions are then renumbered from the sorted result.
   */
  private void sortLayer(YList l, Comparator c) {

    YCursor cursor = l.cursor();
    for (int i = 0; i < l.size(); i++) {
      nodeBuffer[i] = (Node) cursor.current();
      cursor.next();
    }

    Arrays.sort(nodeBuffer, 0, l.size(), c);

    int i = 0;
    for (ListCell nc = l.firstCell(); nc != null; nc = nc.succ()) {
      nc.setInfo(nodeBuffer[i]);
      positions[nodeBuffer[i].index()] = i;
      i++;
    }
  }

  /**
   * Turns the layering upside down: layer lists swap ends and layerOf is renumbered, every edge is
   * reversed, the port arrays swap because source and target ends trade places, and edges are
   * re-sorted. Two calls restore the original state, and for an odd layer count the middle layer
   * keeps its index.
   */
  private void reverseGraph() {

    transposed = !transposed;
    int[] temp = sourcePortCodes;
    sourcePortCodes = targetPortCodes;
    targetPortCodes = temp;

    for (int i = 0; i < layers.length / 2; i++) {
      int j = layers.length - i - 1;
      NodeList nl = layers[i];
      layers[i] = layers[j];
      layers[j] = nl;

      for (YCursor yc = layers[i].cursor(); yc.ok(); yc.next()) {
        Node n = (Node) yc.current();
        layerOf.setInt(n, i);
      }

      for (YCursor yc = layers[j].cursor(); yc.ok(); yc.next()) {
        Node n = (Node) yc.current();
        layerOf.setInt(n, j);
      }
    }

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }

    sortEdgesByOrder();
  }

  private void printMessage(String s) {
    System.out.println(s);
  }

  /**
   * Repeatedly passes over each layer and swaps adjacent nodes whenever putting the second one
   * first yields no more crossings between their edges. Ties also swap, but only a strict gain
   * requests another full pass. A swap carries the moved node forward to meet its next neighbor,
   * as in one bubble-sort pass.
   */
  private void stabilizeOrder() {
    boolean changed = true;
    OutTargetOrderComparator outComparator = new OutTargetOrderComparator();
    InSourceOrderComparator inComparator = new InSourceOrderComparator();

    while (changed) {
      changed = false;
      for (int i = 0; i < layers.length; i++) {
        NodeList l = layers[i];
        for (NodeCursor nc = l.nodes(); nc.ok(); nc.next()) {
          nc.node().sortOutEdges(outComparator);
          nc.node().sortInEdges(inComparator);
        }

        ListCell a = l.firstCell();
        for (int j = 0; j < l.size() - 1; j++) {
          ListCell b = a.succ();

          Node n1 = (Node) a.getInfo();
          Node n2 = (Node) b.getInfo();

          int o1 = compareOrder(n1, n2);
          int o2 = compareOrder(n2, n1);

          // o1 counts crossings with n1 on the left, o2 with n2 on the left.
          if (o1 >= o2) {
            if (o1 > o2) {
              changed = true;
            }

            int tempPosition = positions[n1.index()];
            positions[n1.index()] = positions[n2.index()];
            positions[n2.index()] = tempPosition;

            b.setInfo(n1);
            a.setInfo(n2);
          }
          a = b;
        }
      }
    }
  }

  /**
   * Crossings among the edges of n1 and n2 when n1 sits left of n2, over both in-edges and
   * out-edges; edge lists must be sorted by position first.
   */
  private int compareOrder(Node n1, Node n2) {
    return countInEdgeInversions(n1, n1.firstInEdge(), n2, n2.firstInEdge()) +
        countOutEdgeInversions(n1, n1.firstOutEdge(), n2, n2.firstOutEdge());
  }

  /**
   * Merges the two target-ordered lists; secondCount counts the n2 edges already passed with a
   * smaller target position, and each n1 edge adds it, counting crossing pairs. Equal targets add
   * one when the n1 edge's port code lies further east. Example: an n1 target at 3 and n2 targets
   * at 1 and 2 give 2.
   */
  private int countOutEdgeInversions(Node n1, Edge e1, Node n2, Edge e2) {
    int secondCount = 0;
    int inv = 0;

    while (e1 != null && e2 != null) {
      Node t1 = e1.target();
      Node t2 = e2.target();
      int p1 = positions[t1.index()];
      int p2 = positions[t2.index()];

      if (targetPortCodes != null && p1 == p2) {
        if (targetPortCodes[e1.index()] > targetPortCodes[e2.index()]) {
          inv++;
        }
      }

      if (p1 <= p2) {
        inv += secondCount;
        e1 = e1.nextOutEdge();
      } else if (p1 >= p2) {
        secondCount++;
        e2 = e2.nextOutEdge();
      }
    }

    // Each remaining n1 edge lies right of every n2 edge already passed.
    while (e1 != null) {
      inv += secondCount;
      e1 = e1.nextOutEdge();
    }

    return inv;
  }

  /**
   * Same merge over source-ordered in-edges, using source port codes on ties.
   */
  private int countInEdgeInversions(Node n1, Edge e1, Node n2, Edge e2) {
    int secondCount = 0;
    int inv = 0;

    while (e1 != null && e2 != null) {
      Node s1 = e1.source();
      Node s2 = e2.source();
      int p1 = positions[s1.index()];
      int p2 = positions[s2.index()];

      if (sourcePortCodes != null && p1 == p2) {
        if (sourcePortCodes[e1.index()] > sourcePortCodes[e2.index()]) {
          inv++;
        }
      }

      if (p1 <= p2) {
        inv += secondCount;
        e1 = e1.nextInEdge();
      } else if (p1 >= p2) {
        secondCount++;
        e2 = e2.nextInEdge();
      }
    }

    while (e1 != null) {
      inv += secondCount;
      e1 = e1.nextInEdge();
    }

    return inv;
  }


  /**
   * Orders out-edges of one node by target position, ascending.
   */
  class OutTargetOrderComparator implements Comparator {

    /**
     * Compares two <code>Edge</code> objects. This method assumes that
     * both <code>Edge</code>s are out-edges of same source <code>Node</code>.
     * <p/>
     * Compares the edges based upon the position (index) of their target
     * nodes relative to each other.
     */
    public int compare(Object o1, Object o2) {
      Node t1 = ((Edge) o1).target();
      Node t2 = ((Edge) o2).target();
      return positions[t1.index()] - positions[t2.index()];
    }
  }

  /**
   * Orders in-edges of one node by source position, ascending.
   */
  class InSourceOrderComparator implements Comparator {

    /**
     * Compares two <code>Edge</code> objects. This method assumes that
     * both <code>Edge</code>s are in-edges of same target <code>Node</code>.
     * <p/>
     * Compares the edges based upon the position (index) of their source
     * nodes relative to each other.
     */
    public int compare(Object o1, Object o2) {
      Node s1 = ((Edge) o1).source();
      Node s2 = ((Edge) o2).source();
      return positions[s1.index()] - positions[s2.index()];
    }
  }
}
