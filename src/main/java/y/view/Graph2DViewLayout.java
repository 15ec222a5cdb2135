/*
 * Positions a Graph2DView's canvas and its two scroll bars, each registered under a constraint
 * name through addLayoutComponent. Each sizing pass first copies the scroll-bar policies from the
 * view, so the policies held here follow the view. layoutContainer decides whether each bar is
 * shown by comparing the world rectangle with the visible area divided by the zoom. It then carves
 * the bars off the right and bottom edges, gives the remaining rectangle to the canvas and calls
 * view.adjustScrollBars(). scrollBarStateChanged repeats that decision without moving anything and
 * reports whether either bar's visibility would change.
 */
package y.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;

import y.util.D;

/**
 * Lays out the canvas and the scroll bars of a {@link Graph2DView}.
 */
class Graph2DViewLayout implements LayoutManager, ScrollPaneConstants {

	protected Graph2DCanvas canvas;

	protected JScrollBar verticalScrollBar;

	protected JScrollBar horizontalScrollBar;

	/**
	 * Overwritten from the view by preferredLayoutSize, minimumLayoutSize, layoutContainer (after
	 * its fit-on-resize check) and scrollBarStateChanged, so a value set here lasts only until the
	 * next of those calls.
	 */
	protected int verticalPolicy = VERTICAL_SCROLLBAR_AS_NEEDED;

	protected int horizontalPolicy = HORIZONTAL_SCROLLBAR_AS_NEEDED;

	/**
	 * Size seen by the previous layoutContainer call; starting at -1 by -1 makes the first layout
	 * count as a resize.
	 */
	Dimension lastSize = new Dimension(-1, -1);

	protected Component replaceComponent(Component oldc, Component newc) {
		// When a different component takes a slot, the old one is removed from its parent, so the
		// container never keeps two canvases or two bars of the same kind.
		if (oldc != null && oldc != newc) oldc.getParent().remove(oldc);
		return newc;
	}

	public void addLayoutComponent(String s, Component c) {
		// Names other than the canvas key and the two scroll-bar keys are ignored, and a null name
		// throws NullPointerException from s.equals.
		if (s.equals("CANVAS"))
			canvas = (Graph2DCanvas) replaceComponent(canvas, c);
		else if (s.equals(VERTICAL_SCROLLBAR))
			verticalScrollBar = (JScrollBar) replaceComponent(verticalScrollBar, c);
		else if (s.equals(HORIZONTAL_SCROLLBAR))
			horizontalScrollBar = (JScrollBar) replaceComponent(horizontalScrollBar, c);
	}

	public void removeLayoutComponent(Component c) {
		if (c == canvas)
			canvas = null;
		else if (c == verticalScrollBar)
			verticalScrollBar = null;
		else if (c == horizontalScrollBar) horizontalScrollBar = null;
	}

	public void setVerticalScrollBarPolicy(int policy) {
		switch (policy) {
			case VERTICAL_SCROLLBAR_AS_NEEDED:
			case VERTICAL_SCROLLBAR_NEVER:
			case VERTICAL_SCROLLBAR_ALWAYS:
				verticalPolicy = policy;
				break;
			default:
				throw new IllegalArgumentException("invalid verticalScrollBarPolicy");
		}
	}

	public int getHorizontalScrollBarPolicy() {
		return horizontalPolicy;
	}

	public void setHorizontalScrollBarPolicy(int policy) {
		switch (policy) {
			case HORIZONTAL_SCROLLBAR_AS_NEEDED:
			case HORIZONTAL_SCROLLBAR_NEVER:
			case HORIZONTAL_SCROLLBAR_ALWAYS:
				horizontalPolicy = policy;
				break;
			default:
				throw new IllegalArgumentException("invalid horizontalScrollBarPolicy");
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Graph2DView view = (Graph2DView) parent;
		verticalPolicy = view.getVerticalScrollBarPolicy();
		horizontalPolicy = view.getHorizontalScrollBarPolicy();

		Insets insets = view.getInsets();
		int width = insets.left + insets.right;
		int height = insets.top + insets.bottom;

		Rectangle wr = null;
		Dimension canvSize = null;
		if (canvas != null) {
			wr = view.getWorldRect();
			canvSize = canvas.getPreferredSize();
		}

		if (canvSize != null) {
			width += canvSize.width;
			height += canvSize.height;
		}

		if (verticalScrollBar != null && verticalPolicy != VERTICAL_SCROLLBAR_NEVER) {
			if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS) {
				width += verticalScrollBar.getPreferredSize().width;
			} else { //VERTICAL_SCROLLBAR_AS_NEEDED
				// Under AS_NEEDED the bar counts when the world height exceeds the canvas's
				// preferred height in world units, that is pixels divided by zoom; for example,
				// 400 px at zoom 2 shows 200 units, so a world 300 units high adds the bar's
				// width.
				if (canvSize != null && wr != null && wr.height > canvSize.height / view.getZoom()) {
					width += verticalScrollBar.getPreferredSize().width;
				}
			}
		}

		if (horizontalScrollBar != null && horizontalPolicy != HORIZONTAL_SCROLLBAR_NEVER) {
			if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS) {
				height += horizontalScrollBar.getPreferredSize().height;
			} else { //HORIZONTAL_SCROLLBAR_AS_NEEDED
				if (canvSize != null && wr != null && wr.width > canvSize.width / view.getZoom()) {
					height += horizontalScrollBar.getPreferredSize().height;
				}
			}
		}

		return new Dimension(width, height);
	}

	public Dimension minimumLayoutSize(Container parent) {
		Graph2DView view = (Graph2DView) parent;
		verticalPolicy = view.getVerticalScrollBarPolicy();
		horizontalPolicy = view.getHorizontalScrollBarPolicy();

		Insets insets = view.getInsets();
		int width = insets.left + insets.right;
		int height = insets.top + insets.bottom;

		Dimension compSize;

		if (canvas != null) {
			compSize = canvas.getMinimumSize();
			width += compSize.width;
			height += compSize.height;
		}

		// Unlike the preferred size, the minimum size reserves room for any bar not set to NEVER,
		// even under AS_NEEDED; the vertical bar adds its width beside the canvas and can only
		// raise the height.
		if (verticalScrollBar != null && verticalPolicy != VERTICAL_SCROLLBAR_NEVER) {
			compSize = verticalScrollBar.getMinimumSize();
			width += compSize.width;
			height = Math.max(height, compSize.height);
		}

		if (horizontalScrollBar != null && horizontalPolicy != HORIZONTAL_SCROLLBAR_NEVER) {
			compSize = horizontalScrollBar.getMinimumSize();
			width = Math.max(width, compSize.width);
			height += compSize.height;
		}

		return new Dimension(width, height);
	}

	public void layoutContainer(Container parent) {
		D.bug(this, "layout container");
		Graph2DView view = (Graph2DView) parent;

		Rectangle availR;
		availR = new Rectangle(view.getSize());

		boolean viewSizeChanged = false;
		// Only a real change of size leads to fitting the content; other layout passes go on to
		// the normal scroll-bar logic.
		if (lastSize.width != availR.width || lastSize.height != availR.height) {
			viewSizeChanged = true;
			lastSize.setSize(availR.width, availR.height);
		}
		// With fit-on-resize the canvas takes the whole view, insets included, its content is
		// fitted, and both bars are hidden, skipping all policy handling below.
		if (viewSizeChanged && view.getFitContentOnResize()) {
			canvas.setBounds(availR);
			canvas.fitContent();
			horizontalScrollBar.setVisible(false);
			verticalScrollBar.setVisible(false);
			return;
		}

		verticalPolicy = view.getVerticalScrollBarPolicy();
		horizontalPolicy = view.getHorizontalScrollBarPolicy();

		//in Container koordinaten
		Insets insets = view.getInsets();
		availR.x = insets.left;
		availR.y = insets.top;
		availR.width -= insets.left + insets.right;
		availR.height -= insets.top + insets.bottom;

		Rectangle wr = view.getWorldRect();
		Dimension viewSize;
		viewSize = view.getSize();
		double zoom = view.getZoom();
		boolean vSBNeeded;
		boolean hSBNeeded;

		Rectangle vSBR = new Rectangle(0, availR.y, 0, 0);
		if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS)
			vSBNeeded = true;
		else if (verticalPolicy == VERTICAL_SCROLLBAR_NEVER)
			vSBNeeded = false;
		else { //VERTICAL_SCROLLBAR_AS_NEEDED
			vSBNeeded = wr.height > viewSize.height / zoom;
		}
		if (verticalScrollBar != null && vSBNeeded) {
			int vSBWidth = verticalScrollBar.getPreferredSize().width;
			availR.width -= vSBWidth;
			vSBR.x = availR.x + availR.width;
			vSBR.width = vSBWidth;
		}

		Rectangle hSBR = new Rectangle(availR.x, 0, 0, 0);
		if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS)
			hSBNeeded = true;
		else if (horizontalPolicy == HORIZONTAL_SCROLLBAR_NEVER)
			hSBNeeded = false;
		else { //HORIZONTAL_SCROLLBAR_AS_NEEDED
			// Once the vertical bar is shown, its width is taken off before the horizontal need is
			// tested.
			if (vSBNeeded)
				hSBNeeded = wr.width > (viewSize.width - vSBR.width) / zoom;
			else
				hSBNeeded = wr.width > viewSize.width / zoom;
		}
		if (horizontalScrollBar != null && hSBNeeded) {
			int hSBHeight = horizontalScrollBar.getPreferredSize().height;
			availR.height -= hSBHeight;
			hSBR.y = availR.y + availR.height;
			hSBR.height = hSBHeight;

			// The horizontal bar reduced the height, which can make a vertical bar necessary after
			// all; for example, with no insets and zoom 1, a world 240 high fits a 250-pixel view,
			// but a 17-pixel horizontal bar leaves 233, so the vertical bar appears.
			if (verticalScrollBar != null
					&& vSBNeeded == false
					&& verticalPolicy != VERTICAL_SCROLLBAR_NEVER) {

				vSBNeeded = wr.height > availR.height / view.getZoom();
				if (vSBNeeded) {
					int vSBWidth = verticalScrollBar.getPreferredSize().width;
					availR.width -= vSBWidth;
					vSBR.x = availR.x + availR.width;
					vSBR.width = vSBWidth;
				}
			}
		}

		// The bars get their lengths only after both have been decided, so each spans exactly the
		// final canvas edge and the corner between them stays empty.
		vSBR.height = availR.height;
		hSBR.width = availR.width;

		if (canvas != null) canvas.setBounds(availR);
		view.adjustScrollBars();

		// A null bar is left alone, and a bar that is not needed is hidden rather than resized.
		if (verticalScrollBar != null) {
			if (vSBNeeded) {
				verticalScrollBar.setBounds(vSBR);
				verticalScrollBar.setVisible(true);
			} else {
				verticalScrollBar.setVisible(false);
			}
		}

		if (horizontalScrollBar != null) {
			if (hSBNeeded) {
				horizontalScrollBar.setBounds(hSBR);
				horizontalScrollBar.setVisible(true);
			} else {
				horizontalScrollBar.setVisible(false);
			}
		}

		D.bug(this, "vsbNeeded: " + vSBNeeded + "  hsbNeeded: " + hSBNeeded);
		
	}

	/**
	 * Runs the same decision as layoutContainer, without the fit-on-resize shortcut, and returns
	 * true when it differs from the bars' current visibility.
	 */
	public boolean scrollBarStateChanged(Container parent) {
		D.bug(this, "doesChangeScrollBarState");
		Graph2DView view = (Graph2DView) parent;

		verticalPolicy = view.getVerticalScrollBarPolicy();
		horizontalPolicy = view.getHorizontalScrollBarPolicy();

		Rectangle availR;
		availR = new Rectangle(view.getSize());

		//in Container koordinaten
		Insets insets = view.getInsets();
		availR.x = insets.left;
		availR.y = insets.top;
		availR.width -= insets.left + insets.right;
		availR.height -= insets.top + insets.bottom;

		Rectangle wr = view.getWorldRect();
		Dimension viewSize;
		viewSize = view.getSize();
		double zoom = view.getZoom();
		boolean vSBNeeded;
		boolean hSBNeeded;

		Rectangle vSBR = new Rectangle(0, availR.y, 0, 0);
		if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS)
			vSBNeeded = true;
		else if (verticalPolicy == VERTICAL_SCROLLBAR_NEVER)
			vSBNeeded = false;
		else { //VERTICAL_SCROLLBAR_AS_NEEDED
			vSBNeeded = wr.height > viewSize.height / zoom;
		}
		if (verticalScrollBar != null && vSBNeeded) {
			int vSBWidth = verticalScrollBar.getPreferredSize().width;
			availR.width -= vSBWidth;
			vSBR.x = availR.x + availR.width;
			vSBR.width = vSBWidth;
		}
		
		D.bug(this, "wr = " + wr + " viewSize " + viewSize + "  zoom " + zoom);
		
		Rectangle hSBR = new Rectangle(availR.x, 0, 0, 0);
		D.bug(this, "A: vsbNeeded: " + vSBNeeded + "  hsbNeeded: " + false);
		if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS)
			hSBNeeded = true;
		else if (horizontalPolicy == HORIZONTAL_SCROLLBAR_NEVER)
			hSBNeeded = false;
		else { //HORIZONTAL_SCROLLBAR_AS_NEEDED
			if (vSBNeeded)
				hSBNeeded = wr.width > (viewSize.width - vSBR.width) / zoom;
			else
				hSBNeeded = wr.width > viewSize.width / zoom;
		}
		D.bug(this, "B: vsbNeeded: " + vSBNeeded + "  hsbNeeded: " + hSBNeeded);
		
		if (horizontalScrollBar != null && hSBNeeded) {
			int hSBHeight = horizontalScrollBar.getPreferredSize().height;
			availR.height -= hSBHeight;
			hSBR.y = availR.y + availR.height;
			hSBR.height = hSBHeight;

			// This is the same second vertical check as in layoutContainer, but only the flag is
			// updated because no bounds are needed.
			if (verticalScrollBar != null && !vSBNeeded
					&& verticalPolicy != VERTICAL_SCROLLBAR_NEVER) {

				vSBNeeded = wr.height > availR.height / view.getZoom();
			}
		}
		
		D.bug(this, "C: vsbNeeded: " + vSBNeeded + "  hsbNeeded: " + hSBNeeded);
	
		// Both scroll bars must be registered, since their visibility is read here without a null
		// check.
		return (vSBNeeded != verticalScrollBar.isVisible() || hSBNeeded != horizontalScrollBar
				.isVisible());
	}
}
