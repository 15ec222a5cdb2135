/*
 * Walks every bend of every edge in a Graph2D as one flat sequence by pairing a cursor over the
 * graph's edges with a bend cursor taken from each edge's realizer. Edges whose realizer has no
 * bends are skipped. The cursor reports ok() as false once currentBend becomes null past either
 * end.
 */
package y.view;

import y.base.EdgeCursor;

class AllBendsCursor implements BendCursor {
	EdgeCursor edgeCursor;

	BendCursor bendCursor;

	/**
	 * Null marks that the cursor has run off either end, which is exactly what ok() tests.
	 */
	Bend currentBend;

	Graph2D graph;

	AllBendsCursor(Graph2D g) {
		graph = g;
		edgeCursor = g.edges();
		toFirst();
	}

	public Object current() {
		return currentBend;
	}

	public Bend bend() {
		return currentBend;
	}

	public void toFirst() {
		for (edgeCursor.toFirst(); edgeCursor.ok(); edgeCursor.next()) {
			EdgeRealizer er = graph.getRealizer(edgeCursor.edge());
			if (er.bendCount() > 0) {
				bendCursor = er.bends();
				currentBend = bendCursor.bend();
				return;
			} else
				currentBend = null;
		}
	}

	public void toLast() {
		for (edgeCursor.toLast(); edgeCursor.ok(); edgeCursor.prev()) {
			EdgeRealizer er = graph.getRealizer(edgeCursor.edge());
			if (er.bendCount() > 0) {
				bendCursor = er.bends();
				bendCursor.toLast();
				currentBend = bendCursor.bend();
				return;
			} else
				currentBend = null;
		}
	}

	public void next() {
		bendCursor.next();
		if (!bendCursor.ok()) {
			// The inner bend cursor is exhausted, so this moves on to the next edge that has bends
			// and starts at its first bend.
			for (edgeCursor.next(); edgeCursor.ok(); edgeCursor.next()) {
				EdgeRealizer er = graph.getRealizer(edgeCursor.edge());
				if (er.bendCount() > 0) {
					bendCursor = er.bends();
					currentBend = bendCursor.bend();
					return;
				}
			}
			currentBend = null;
		} else
			currentBend = bendCursor.bend();
	}

	public void prev() {
		bendCursor.prev();
		if (!bendCursor.ok()) {
			for (edgeCursor.prev(); edgeCursor.ok(); edgeCursor.prev()) {
				EdgeRealizer er = graph.getRealizer(edgeCursor.edge());
				if (er.bendCount() > 0) {
					bendCursor = er.bends();
					// Moving backward enters the earlier edge at its last bend, mirroring toLast.
					bendCursor.toLast();
					currentBend = bendCursor.bend();
					return;
				}
			}
			currentBend = null;
		} else
			currentBend = bendCursor.bend();
	}

	public boolean ok() {
		return currentBend != null;
	}

	public int size() {
		throw new UnsupportedOperationException();
	}
}
