/*
 * Collects segments into an ordered group without duplicates, whose first member stands for the
 * whole group. It separates two such groups in a constraint graph by taking, from each group, the
 * first member whose orientation type matches the segments of that graph.
 */
package y.layout.orthogonal.compaction;

import y.base.YCursor;
import y.base.YList;
import y.util.D;

/**
 * A group of collinear segments of one face contour that are treated as one side in the
 * rectangle decomposition. The first segment added represents the group.
 */
public class MetaSegment {
  private YList segments = new YList();

  public MetaSegment() {
  }

  public MetaSegment(Segment s) {
    addSegment(s);
  }

  public void addSegment(Segment s) {
    // Null and repeated segments are ignored, so the first segment ever added stays the
    // representative.
    if (s != null && !segments.contains(s)) {
      segments.add(s);
    }
  }

  /** The representative segment, or null for an empty group. */
  public Segment getSegment() {
    return segments.isEmpty() ? null : (Segment) segments.first();
  }

  /**
   * Adds the constraint that high lies at least dist units after low in the constraint graph g.
   * The representatives are used, or the first member of each group whose orientation fits g.
   */
  public static void setMinDist(ConstraintGraph g, MetaSegment low, MetaSegment high, int dist) {
    YCursor c = g.segments();
    if (!c.ok() || low == null || high == null) {
      return;
    }
    // The orientation of the graph is read from its first segment, and an empty graph has already
    // returned above.
    short type = ((Segment) c.current()).getType();
    Segment a = low.member(type);
    Segment b = high.member(type);
    // A member cannot be separated from itself, so this case is reported to the debug log and no
    // distance is set.
    if (a == null || b == null || a == b) {
      D.bug("MetaSegment: no separable segments");
      return;
    }
    g.setMinDist(a, b, dist);
  }

  private Segment member(short type) {
    for (YCursor c = segments.cursor(); c.ok(); c.next()) {
      if (((Segment) c.current()).getType() == type) {
        return (Segment) c.current();
      }
    }
    return null;
  }
}
