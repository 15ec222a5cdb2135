/*
 * Implements solveMIS over the conflict graph that MISLabelingAlgorithm builds, reading each
 * node's candidate from nodesToBoxes and its label item from nodesToID. The state lives in
 * parallel arrays indexed by node index: free marks candidates still eligible, freeDegree counts
 * each node's free neighbours and is kept current by remove, while selected and chosen record the
 * picks by node and by item. A greedy phase picks until nothing is free, then a fallback fills the
 * items that got nothing. The result holds at most one node per item, in item order.
 */
package y.layout.labeling;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LabelCandidate;

/**
 * Places labels by a greedy heuristic for the maximum independent set problem: it repeatedly
 * takes the free candidate that overlaps no graph element, has the highest profit and the fewest
 * free conflicting candidates, and removes its conflicting candidates and the other candidates of
 * its label. A label left without a free candidate then gets, of its candidates, the one that
 * conflicts with the fewest chosen ones.
 * @see MISLabelingAlgorithm
 */
public class GreedyMISLabeling extends MISLabelingAlgorithm
{
  public GreedyMISLabeling()
  {
  }

  protected NodeList solveMIS(LabelItem[] items)
  {
    Node[] nodes = conflictGraph.getNodeArray();
    int n = nodes.length;
    boolean[] free = new boolean[n];
    boolean[] selected = new boolean[n];
    int[] freeDegree = new int[n];
    double[] profit = new double[n];
    boolean[] overlaps = new boolean[n];
    Node[] chosen = new Node[items.length];
    for (int i = 0; i < n; i++) {
      free[i] = true;
      // All nodes start free, so each free degree starts as the full degree.
      freeDegree[i] = nodes[i].degree();
      LabelCandidate cand = (LabelCandidate) nodesToBoxes.get(nodes[i]);
      profit[i] = getProfit(cand);
      // Any positive overlap penalty counts the same here; only the yes-or-no ranking in better
      // uses it.
      overlaps[i] = cand.getOverlapPenalty() > 0;
    }

    while (true) {
      int best = -1;
      for (int i = 0; i < n; i++) {
        // A linear scan per pick, so the greedy phase takes time proportional to picks times
        // candidates.
        if (free[i] && (best < 0 || better(i, best, overlaps, profit, freeDegree))) {
          best = i;
        }
      }
      // No free candidate left ends the greedy phase.
      if (best < 0) {
        break;
      }
      int item = nodesToID.getInt(nodes[best]);
      chosen[item] = nodes[best];
      selected[best] = true;
      // Removing best first lowers its neighbours' free degrees; its neighbours are then removed
      // as they conflict with the chosen box.
      remove(best, nodes, free, freeDegree);
      for (NodeCursor nc = nodes[best].neighbors(); nc.ok(); nc.next()) {
        remove(nc.node().index(), nodes, free, freeDegree);
      }
      // The other candidates of the same item are never joined to best by an edge, so they must be
      // removed here to keep one candidate per item.
      for (int i = 0; i < n; i++) {
        if (free[i] && nodesToID.getInt(nodes[i]) == item) {
          remove(i, nodes, free, freeDegree);
        }
      }
    }

    // labels without a conflict-free candidate
    for (int item = 0; item < items.length; item++) {
      if (chosen[item] != null) {
        continue;
      }
      int best = -1;
      int bestConflicts = 0;
      for (int i = 0; i < n; i++) {
        if (nodesToID.getInt(nodes[i]) != item) {
          continue;
        }
        int conflicts = 0;
        for (NodeCursor nc = nodes[i].neighbors(); nc.ok(); nc.next()) {
          if (selected[nc.node().index()]) {
            conflicts++;
          }
        }
        // Fewest conflicts with already selected candidates wins, then higher profit; for example
        // a candidate with 0 conflicts beats one with 1, and at 1 conflict each a profit of 0.8
        // beats 0.5.
        if (best < 0 || conflicts < bestConflicts
            || (conflicts == bestConflicts && profit[i] > profit[best])) {
          best = i;
          bestConflicts = conflicts;
        }
      }
      // best stays -1 only when the item has no candidates at all, and such an item gets no place.
      if (best >= 0) {
        chosen[item] = nodes[best];
        // Marking it selected makes later fallback items count it as a conflict.
        selected[best] = true;
      }
    }

    NodeList result = new NodeList();
    for (int i = 0; i < chosen.length; i++) {
      if (chosen[i] != null) {
        result.add(chosen[i]);
      }
    }
    return result;
  }

  /**
   * Candidates that overlap no graph element come first, then higher profit, then fewer free
   * conflicting candidates.
   */
  private static boolean better(int a, int b, boolean[] overlaps, double[] profit, int[] freeDegree)
  {
    // A candidate without overlap beats one with overlap, whatever their profits.
    if (overlaps[a] != overlaps[b]) {
      return !overlaps[a];
    }
    if (profit[a] != profit[b]) {
      return profit[a] > profit[b];
    }
    // A full tie returns false, so the scan keeps the earlier index.
    return freeDegree[a] < freeDegree[b];
  }

  private static void remove(int i, Node[] nodes, boolean[] free, int[] freeDegree)
  {
    // The guard keeps a node that is reached twice from decrementing its neighbours' free degrees
    // twice.
    if (!free[i]) {
      return;
    }
    free[i] = false;
    for (NodeCursor nc = nodes[i].neighbors(); nc.ok(); nc.next()) {
      freeDegree[nc.node().index()]--;
    }
  }
}
