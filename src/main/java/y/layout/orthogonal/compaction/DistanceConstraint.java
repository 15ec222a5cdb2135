/*
 * Holds one maximum-distance relation between two segments of a constraint graph, in which the sup
 * segment may lie at most distance units after the inf segment. All three values are fixed by the
 * constructor and only read afterwards.
 */
package y.layout.orthogonal.compaction;

/**
 * A maximum distance constraint between two segments of a {@link ConstraintGraph}, derived from a
 * node level {@link y.layout.orthogonal.general.DistanceConstraint}: the sup segment lies at most
 * distance units after the inf segment.
 */
public class DistanceConstraint {
  Segment infSegment;
  Segment supSegment;
  int distance;

  public DistanceConstraint(Segment infSegment, Segment supSegment, int distance) {
    this.infSegment = infSegment;
    this.supSegment = supSegment;
    this.distance = distance;
  }

  public Segment getInfSegment() {
    return infSegment;
  }

  public Segment getSupSegment() {
    return supSegment;
  }

  public int getDistance() {
    return distance;
  }
}
