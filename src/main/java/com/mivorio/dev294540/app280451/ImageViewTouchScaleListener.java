/*
 * Applies pinch scaling to an ImageViewTouch. Each factor multiplies the stored scale, the result
 * is clamped between 0.9 and the max zoom, the view zooms around the focus point, and the view is
 * flagged as scaling.
 */
package com.mivorio.dev294540.app280451;

final class ImageViewTouchScaleListener implements ScaleListener {

    final ImageViewTouch view;

    private ImageViewTouchScaleListener(ImageViewTouch imageViewTouch) {
        view = imageViewTouch;
    }

    /**
     * The byte argument is unused; it only selects this constructor.
     */
    ImageViewTouchScaleListener(ImageViewTouch imageViewTouch, byte ignored) {
        this(imageViewTouch);
    }

    @Override
    public final boolean onScale(float scaleFactor, float focusX, float focusY) {
        float scale;
        view.scaling = true;
        // For example, currentScale 2.0 with a factor of 1.1 gives 2.2 before clamping.
        scale = view.currentScale * scaleFactor;
        scale = Math.min(view.getMaxZoom(), Math.max(scale, 0.9f));
        view.zoomTo(scale, focusX, focusY);
        view.currentScale = Math.min(view.getMaxZoom(), Math.max(scale, 0.9f));
        view.touchState = 1;
        view.invalidate();
        return true;
    }
}
