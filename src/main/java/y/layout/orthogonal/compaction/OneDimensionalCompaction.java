/*
 * Rebuilds and re-solves the constraints one dimension at a time, vertical first and then
 * horizontal. Each pass uses the current segment locations of the other graph as the extents of
 * its segments. recompact resets the distances, adds the visibility separations, and then runs
 * either the longest-path compactor or the simplex compactor in post-processing mode. The
 * horizontal pass sees the locations that the vertical pass produced, so the order of the two
 * calls matters.
 */
package y.layout.orthogonal.compaction;

import java.util.Arrays;
import java.util.Comparator;

import y.base.Node;
import y.base.YCursor;
import y.layout.orthogonal.general.QuasiOrthogonalShape;

/**
 * The visibility post-processing of a compacted shape. For each dimension in turn, the minimum
 * distances are rebuilt from the current placement: the edge constraints of the shape plus one
 * unit between any two segments that see each other (their extents in the other dimension
 * overlap and no segment in between covers the overlap). Then the dimension is compacted again,
 * which can shorten edges that the separation heuristic kept long.
 */
public class OneDimensionalCompaction implements CompactionAlgorithm {
  private int optimizer = Compactor.POST_VIS_SIMPLEX;

  /**
   * One of {@link Compactor#POST_VIS_PATH} (longest paths), {@link Compactor#POST_VIS_FLOW} and
   * {@link Compactor#POST_VIS_SIMPLEX}. The flow and simplex optimizers both minimize the
   * weighted edge length; the network simplex used for them is a min-cost flow method on the
   * dual problem.
   */
  public void setOptimizer(int optimizer) {
    this.optimizer = optimizer;
  }

  public void compact(QuasiOrthogonalShape shape, ConstraintGraph vertical, ConstraintGraph horizontal) {
    recompact(vertical, horizontal);
    recompact(horizontal, vertical);
  }

  private void recompact(ConstraintGraph g, ConstraintGraph other) {
    // This returns to the shape's own edge constraints, as the class description states, before
    // this pass adds its visibility units.
    g.reinitDistances();
    addVisibility(g, other);
    if (optimizer == Compactor.POST_VIS_PATH) {
      new SSPCompactor().compact(g);
    } else {
      // Every optimizer value other than POST_VIS_PATH takes this branch.
      SimplexCompactor sc = new SimplexCompactor();
      sc.setPostProcessingMode(true);
      sc.compact(g);
    }
  }

  /**
   * Adds a one unit distance from each segment to every later segment it sees.
   */
  private void addVisibility(ConstraintGraph g, ConstraintGraph other) {
    int n = g.getSegmentCount();
    final Segment[] segs = new Segment[n];
    final int[][] extent = new int[n][];
    int i = 0;
    // The extent of s is the smallest and largest location, in the other dimension, of the
    // segments through its nodes. Nodes with no segment there are skipped; if none has one, the
    // extent stays empty, with lo greater than hi.
    for (YCursor c = g.segments(); c.ok(); c.next()) {
      Segment s = (Segment) c.current();
      int lo = Integer.MAX_VALUE;
      int hi = Integer.MIN_VALUE;
      for (YCursor nc = s.getNodes().cursor(); nc.ok(); nc.next()) {
        Segment o = other.segment((Node) nc.current());
        if (o != null) {
          lo = Math.min(lo, o.getLocation());
          hi = Math.max(hi, o.getLocation());
        }
      }
      segs[i] = s;
      extent[s.index()] = new int[] {lo, hi};
      i++;
    }
    // Sorting by location lets the sweep below look only forward: each segment is compared with
    // the later ones, nearest first.
    Arrays.sort(segs, 0, i, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Segment) o1).getLocation() - ((Segment) o2).getLocation();
      }
    });
    for (int a = 0; a < i; a++) {
      int[] ea = extent[segs[a].index()];
      if (ea[0] > ea[1]) {
        continue;
      }
      // parts of the extent of segs[a] that are not yet covered by a closer segment
      int[][] open = new int[][] {{ea[0], ea[1]}};
      // Each later segment cuts its overlap out of the open parts. Example: open [0,10] and a next
      // extent [3,5] give a unit distance and leave [0,2] and [6,10]. A further extent [4,8]
      // touches [6,10], adds another unit and leaves [0,2] and [9,10]. The scan stops once nothing
      // is open.
      for (int b = a + 1; b < i && open.length > 0; b++) {
        // Segments at the same location get no minimum distance between them and do not cut the
        // open parts.
        if (segs[b].getLocation() == segs[a].getLocation()) {
          continue;
        }
        int[] eb = extent[segs[b].index()];
        boolean sees = false;
        // Each open interval splits into at most two pieces, so twice the count is enough room.
        int[][] rest = new int[open.length * 2][];
        int r = 0;
        for (int k = 0; k < open.length; k++) {
          int[] iv = open[k];
          if (eb[1] < iv[0] || eb[0] > iv[1]) {
            rest[r++] = iv;
            continue;
          }
          sees = true;
          if (iv[0] < eb[0]) {
            rest[r++] = new int[] {iv[0], eb[0] - 1};
          }
          if (eb[1] < iv[1]) {
            rest[r++] = new int[] {eb[1] + 1, iv[1]};
          }
        }
        if (sees) {
          g.setMinDist(segs[a], segs[b], 1);
        }
        open = Arrays.copyOf(rest, r);
      }
    }
  }
}
