package y.layout.orthogonal.kandinsky;

import y.layout.orthogonal.general.QuasiOrthogonalShape;

/**
 * Set the shape before layout(), which writes coordinates into it; getBendNumber then counts the
 * bends inserted by that run.
 */
public interface Layouter {

	/**
	 * Sets the quasi-orthogonal shape to be modified.
	 * @param quasiOrtogonalShape This instance will be modified, when the <code>layout()</code>
	 * method is called.
	 */
	void setQuasiOrthogonalShape(QuasiOrthogonalShape quasiOrtogonalShape);

	/**
	 * Calculates bend positions as well as node coordinates and
	 * writes this coordinates to the previously set quasi orthogonal shape instance.
	 */
	void layout();

	/**
	 * Gets the number of bends that have been inserted during the layout process.
	 * @return the bend number.
	 */
	int getBendNumber();

}
