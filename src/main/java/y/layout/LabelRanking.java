/*
 * Scores a label candidate between 0 and 1 by the distance between its position along the edge and
 * the position its label prefers.
 */
package y.layout;

/**
 * A profit model that rates an edge label candidate by how close it lies to the place along the
 * edge its label prefers (see {@link EdgeLabelLayout#getPreferredPlacement()}): 1 at the
 * preferred place, falling linearly to 0 at the other end of the edge. Candidates of labels
 * without preference and node label candidates get 1.
 * <p>
 * The position of a candidate along its edge is read from its model parameter: the path-wide
 * ratio of a {@link SliderEdgeLabelModel.ModelParameter}, or the flag of a
 * {@link DiscreteEdgeLabelModel} (source flags 0, target flags 1, the others 0.5).
 * </p>
 */
public class LabelRanking implements ProfitModel
{
  public LabelRanking()
  {
  }

  public double getProfit(LabelCandidate candidate)
  {
    // Node label candidates have no position along an edge and always get full profit.
    if (!(candidate.getOwner() instanceof EdgeLabelLayout)) {
      return 1;
    }
    double preferred;
    switch (((EdgeLabelLayout) candidate.getOwner()).getPreferredPlacement()) {
      case LabelLayoutData.PLACEMENT_AT_SOURCE:
        preferred = 0;
        break;
      case LabelLayoutData.PLACEMENT_AT_TARGET:
        preferred = 1;
        break;
      case LabelLayoutData.PLACEMENT_AT_CENTER:
        preferred = 0.5;
        break;
      default:
        // PLACEMENT_ANYWHERE and any unknown value give full profit.
        return 1;
    }
    double pos = position(candidate.getModelParameter());
    // Example: a label that prefers the target (1) and a candidate at ratio 0.25 give 1 - 0.75 =
    // 0.25; a label that prefers the center and a source candidate give 0.5.
    return 1 - Math.min(1, Math.abs(pos - preferred));
  }

  private static double position(Object param)
  {
    if (param instanceof SliderEdgeLabelModel.ModelParameter) {
      double r = ((SliderEdgeLabelModel.ModelParameter) param).getAbsRatio();
      // The ratio is clamped to [0, 1], so a candidate beyond an end ranks as that end.
      return Math.max(0, Math.min(1, r));
    }
    if (param instanceof Integer) {
      int flag = ((Integer) param).intValue();
      // Source bits are checked before target bits, so a flag that has both counts as the source
      // end.
      if ((flag & (DiscreteEdgeLabelModel.SHEAD | DiscreteEdgeLabelModel.STAIL
                   | DiscreteEdgeLabelModel.SCENTER)) != 0) {
        return 0;
      }
      if ((flag & (DiscreteEdgeLabelModel.THEAD | DiscreteEdgeLabelModel.TTAIL
                   | DiscreteEdgeLabelModel.TCENTER)) != 0) {
        return 1;
      }
    }
    // Center flags and all other parameter types count as the middle of the edge.
    return 0.5;
  }
}
