/*
 * Animates a Graph2DView from its current zoom and center to given targets by linear interpolation
 * over 30 frames, with a preferred duration of 500 ms. The start values are read in initAnimation,
 * which must run before calcNextFrame; frame 30 would land exactly on the targets.
 */
package y.view;

import java.awt.geom.Point2D;

import y.anim.AnimationListener;
import y.anim.AnimationObject;

class ZoomPanAnimation implements AnimationObject {

	double startZoom;

	double targetZoom;

	Point2D startCenter;

	Point2D targetCenter;

	Graph2DView view;

	public ZoomPanAnimation(Graph2DView view, double targetZoom,
			Point2D targetCenter) {
		this.targetZoom = targetZoom;
		this.targetCenter = targetCenter;
		this.view = view;
	}

	public AnimationListener getAnimationListener() {
		return view;
	}

	public int getAnimationLength() {
		return 30;
	}

	public long getPreferredDuration() {
		return 500;
	}

	public void initAnimation() {
		startZoom = view.getZoom();
		startCenter = view.getCenter();
	}

	/**
	 * For example, going from zoom 1 to zoom 3, frame 15 gives 1 + 2 * 15 / 30 = 2.
	 */
	public void calcNextFrame(int frame, int framesSinceLastCall) {
		double length = getAnimationLength();
		view.setZoom(startZoom + (targetZoom - startZoom) * frame / length);
		view.setCenter(startCenter.getX() + (targetCenter.getX() - startCenter.getX()) * frame / length,
				startCenter.getY() + (targetCenter.getY() - startCenter.getY()) * frame / length);
	}

	public void disposeAnimation() {
	}
}
