package y.layout;

/**
 * Data provider keys for label layout data.
 */
public interface LabelLayoutKeys
{
  /**
   * Key of the provider that returns, for an edge, the {@link LabelLayoutData} array of its labels.
   */
  Object EDGE_LABEL_LAYOUT_KEY = "y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
}
