package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The photo on a viewer page: pinch and double-tap zoom, pan and fling when zoomed; a long press
 * is a long click (the activity's context menu).
 */
public class ImageViewTouch extends ImageViewTouchBase {
	float currentScale = 1f;
	boolean scaling;
	int touchState;
	final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ScaleListener scaleListener = new ImageViewTouchScaleListener(this, (byte) 0);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						return scaleListener.onScale(detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
					}
				});
		gestureDetector = new GestureDetector(context, new ImageViewTouchGestureListener(this));
	}

	/**
	 * Long presses reach the view through performLongClick; there is no gesture state kept
	 * across views to clear after one.
	 */
	static void afterLongPress() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			scaling = false;
			touchState = 0;
			if (getScale() < 1f) {
				currentScale = 1f;
				zoomTo(1f, getWidth() / 2f, getHeight() / 2f, 50f);
			}
		}
		return true;
	}

	/**
	 * Each double tap zooms one step further, and back to 1 past the maximum.
	 */
	float nextDoubleTapScale(float scale, float maxZoom) {
		return scale + 1f <= maxZoom ? scale + 1f : 1f;
	}

	/**
	 * Zooms there over durationMs.
	 */
	void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		float start = getScale();
		handler.post(new ZoomAnimation(this, durationMs, System.currentTimeMillis(), start,
				(Math.min(scale, getMaxZoom()) - start) / durationMs, centerX, centerY));
	}

	/**
	 * Carries the pan on, easing out.
	 */
	void flingBy(float x, float y) {
		handler.post(new CenterAnimation(this, System.currentTimeMillis(), x, y));
	}
}
