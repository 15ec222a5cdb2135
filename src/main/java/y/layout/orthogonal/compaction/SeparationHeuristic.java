package y.layout.orthogonal.compaction;

import y.layout.orthogonal.general.QuasiOrthogonalShape;

/**
 * A SeparationHeuristic is a hook implementation calling the second phase of the OrthogonalCompactor,
 * the separation steps. It results in a maxDist- and a minDist-graph.
 */
public interface SeparationHeuristic {
  /**
   * Invoke the heuristic. The heuristic decide how to order the related rectangle objects.
   * In this step also additional diff-constraints might be introduced.
   * minDistGraph and the maxDistGraph are initailly empty. Vertices and edges have to be created
   * and the weight values have to be set after the separation.
   *
   * @param shape The shape containing the strecher nodes.
   * @param minDistGraph A constraint graph to hold the minimum distance arcs.
   * @param maxDistGraph A graph to hold the maximum distance arcs.
   */
  void separate(QuasiOrthogonalShape shape, ConstraintGraph minDistGraph, ConstraintGraph maxDistGraph);
}
