package y.layout.orthogonal.compaction;

/**
 * Auxiliary data structure storing an int value for each pair of segment indices.
 */
class PathMatrix {

	private int[][] matrix; // is read and written by source/target
	// index of inf and sup side. 

	/**
	 * Constructs a new pathmatrix.
	 * @param n Number of segments.
	 */
	public PathMatrix(int n) {
		// Entries start at 0, and both indices must lie in 0..n-1 or the array access throws.
		matrix = new int[n][n];
	}

	public PathMatrix(int rows, int cols) {
		matrix = new int[rows][cols];
	}

	/**
	 * Fill the matrix.
	 * @param source  The source segment index.
	 * @param target  The target segment index.
	 * @param value   The value to store.
	 */
	public void set(int source, int target, int value) {
		matrix[source][target] = value;
	}

	/**
	 * Returns a value of the matrix.
	 * @param source  The source segment index.
	 * @param target  The target segment index.
	 * @return The stored value.
	 */
	public int get(int source, int target) {
		return matrix[source][target];
	}

	/**
	 * Keyed by Segment.index(), so each index must be below the matrix size. Order matters: (a, b)
	 * and (b, a) are separate entries.
	 */
	public int getBetween(Segment source, Segment target){
		return get( source.index(), target.index());
	}

}
