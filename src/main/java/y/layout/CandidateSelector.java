/*
 * Scans a list of edge label candidates once and returns the one whose upper-left corner lies
 * nearest a given point.
 */
package y.layout;

import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;

/**
 * Picks a label candidate for a given label location.
 */
public class CandidateSelector
{
  private CandidateSelector()
  {
  }

  /**
   * Returns the candidate whose upper-left corner is closest to the given location; the first of
   * equally close ones, null for an empty list.
   */
  public static EdgeLabelCandidate selectBest(YList candidates, YPoint location)
  {
    EdgeLabelCandidate best = null;
    double bestDist = Double.MAX_VALUE;
    for (YCursor c = candidates.cursor(); c.ok(); c.next()) {
      EdgeLabelCandidate cand = (EdgeLabelCandidate) c.current();
      double d = YPoint.distance(cand.getLocation(), location);
      // Strict less-than keeps the earlier candidate on a tie; with an empty list the loop never
      // runs and null is returned.
      if (d < bestDist) {
        bestDist = d;
        best = cand;
      }
    }
    return best;
  }
}
