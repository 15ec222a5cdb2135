package y.layout.orthogonal.compaction;

/**
 * A SeparationPossibilty is a candidate for the separation step to modify the current geometry.
 * The possibility indicates which pair of segments might be separated.
 */
public class SeparationPossibility {

	private Segment infSegment;
	private Segment supSegment;
	private ConstraintGraph graph;

	/**
	 * Constructs a separation object for two segments respecting the direction.
	 * @param infSegment The inf segment.
	 * @param supSegment The sup segment.
	 * @param graph      The target graph to inser the possibility.
	 */
	public SeparationPossibility(Segment infSegment, Segment supSegment, ConstraintGraph graph) {
		this.infSegment = infSegment;
		this.supSegment = supSegment;
		this.graph = graph;
	}

	/**
   * Separates the inf segment from the sup segment in the belonging constraint graph.
   */
	public void separate() {
		// Argument order matters: the inf segment goes first and the sup segment second, as given
		// to the constructor.
		graph.separate(infSegment, supSegment);
	}

	/**
	 * Returns true, if the infSegment before supSegment is a horizontal segment.
	 * 
	 * @return true, if the infSegment before supSegment is a horizontal segment.
	 */
	public boolean isHorizontal() {
		// Only the inf segment's type is read; the sup segment's type is never consulted.
		return (infSegment.isHorizontal());
	}
	public Segment getInfSegment(){
	  return infSegment;
  }
  public Segment getSupSegment(){
    return supSegment;
  }

  /**
   * Returns a string description of the separation possibility.
   * @return a string description of the separation possibility.
   */
  public String toString() {
    String result = new String();
    // Prints as "inf -> sup", each side in the "-"-joined node form of Segment.toString.
    result += infSegment + " -> " + supSegment;

    return result;
  }
}
