package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fits its bitmap to the view (the base matrix) and applies the user's zoom and pan
 * on top of it (the supplementary matrix). Scale 1 is the fitted image.
 */
public class ImageViewTouchBase extends ImageView {
	final Handler handler = new Handler();
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	private Bitmap bitmap;
	private int rotation;
	private BitmapState pending;
	private boolean pendingReset;
	float maxZoom = 1f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap fitted to the view; reset drops the user's zoom and pan. Before the view
	 * has a size, the bitmap waits for the first layout.
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		if (getWidth() <= 0) {
			pending = new BitmapState(bitmap, rotation);
			pendingReset = reset;
			return;
		}
		this.bitmap = bitmap;
		this.rotation = rotation;
		super.setImageBitmap(bitmap);
		fitToView();
		if (reset) {
			suppMatrix.reset();
		}
		maxZoom = bitmap == null ? 1f : Math.max(1f, 4f * Math.max(
				(float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight()));
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pending != null) {
			handler.post(new ImageSetRunnable(this, pending, pendingReset));
			pending = null;
		} else if (changed && bitmap != null) {
			fitToView();
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void fitToView() {
		baseMatrix.reset();
		if (bitmap == null) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		baseMatrix.postRotate(rotation, w / 2f, h / 2f);
		RectF rotated = new RectF(0, 0, w, h);
		baseMatrix.mapRect(rotated);
		float scale = Math.min(getWidth() / rotated.width(), getHeight() / rotated.height());
		baseMatrix.postTranslate(-rotated.left, -rotated.top);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - rotated.width() * scale) / 2f,
				(getHeight() - rotated.height() * scale) / 2f);
	}

	Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * The bitmap's bounds on the view, or null without a bitmap.
	 */
	RectF getBitmapRect() {
		if (bitmap == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.min(scale, maxZoom);
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		RectF center = getCenter();
		panBy(center.left, center.top);
	}

	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Pans, then pulls the image back so that it keeps to the view.
	 */
	public void scrollBy(float x, float y) {
		panBy(x, y);
		RectF center = getCenter();
		panBy(center.left, center.top);
	}

	/**
	 * The move that centres an image smaller than the view, or closes a gap between a larger image
	 * and the view's edges: left and top hold that move, zero when none is needed.
	 */
	public RectF getCenter() {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return new RectF();
		}
		return new RectF(offset(rect.left, rect.right, getWidth()),
				offset(rect.top, rect.bottom, getHeight()), 0, 0);
	}

	private static float offset(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	/**
	 * Lets a pager swipe on when the zoomed image is already at that edge.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return false;
		}
		return direction > 0 ? rect.right > getWidth() + 0.5f : rect.left < -0.5f;
	}
}
