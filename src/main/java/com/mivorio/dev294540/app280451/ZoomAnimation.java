/*
 * Animates a zoom around a fixed focus point, reposting itself on the view's handler until the
 * duration has passed.
 */
package com.mivorio.dev294540.app280451;

final class ZoomAnimation implements Runnable {

    final float duration;
    final float startScale;
    final float scaleDelta;
    final float focusX;
    final float focusY;
    final ImageViewTouchBase view;
    final long startTime;

    ZoomAnimation(ImageViewTouchBase imageViewTouchBase, float duration, long startTime,
                         float startScale, float scaleDelta, float focusX,
                         float focusY) {
        view = imageViewTouchBase;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleDelta = scaleDelta;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // Clamping makes the last frame land exactly on startScale + scaleDelta * duration.
        float currentMs = Math.min(duration, now - startTime);
        // The scale changes linearly, with scaleDelta per millisecond; for example, start 1.0,
        // delta 0.002 and 250 ms elapsed give 1.5.
        float newScale = startScale + scaleDelta * currentMs;
        view.zoomTo(newScale, focusX, focusY);
        if ((currentMs < duration)) {
            view.handler.post(this);
        }
    }
}
