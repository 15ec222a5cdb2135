package y.layout;

/**
 * Rates label candidates; a labeling algorithm prefers candidates of higher profit.
 */
public interface ProfitModel
{
  /**
   * Returns the profit of the candidate, between 0 and 1.
   */
  double getProfit(LabelCandidate candidate);
}
