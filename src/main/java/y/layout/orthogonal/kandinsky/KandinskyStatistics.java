/*
 * Holds the figures that one KandinskyFramework run records; the fields are package-private and
 * written by the framework, while other code only reads them through the getters or toString.
 */
package y.layout.orthogonal.kandinsky;

/**
 * Figures of the last run of the {@link KandinskyFramework}: bends, crossings, the size of the
 * drawing and the time spent in each phase (milliseconds).
 */
public class KandinskyStatistics {
  /**
   * Bends, crossings and the three times are summed over components; width and height come from
   * the final bounding box.
   */
  int bends;
  int crossings;
  double width;
  double height;
  long embeddingTime;
  long layoutTime;
  long compactionTime;

  public int getBends() {
    return bends;
  }

  public int getCrossings() {
    return crossings;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public long getEmbeddingTime() {
    return embeddingTime;
  }

  public long getLayoutTime() {
    return layoutTime;
  }

  public long getCompactionTime() {
    return compactionTime;
  }

  public String toString() {
    return "bends: " + bends + " crossings: " + crossings + " size: " + width + "x" + height
        + " times (embed/layout/compact): " + embeddingTime + "/" + layoutTime + "/" + compactionTime;
  }
}
