/*
 * Pans an image view toward a target offset over 500 ms with an ease-out curve, reposting itself
 * through the view's handler each frame, then scrolls away any remaining off-center gap.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.RectF;

final class CenterAnimation implements Runnable {
    final float duration;
    final ImageViewTouchBase view;
    final long startTime;
    final float targetX;
    final float targetY;
    /**
     * Offset applied so far; each frame pans only the difference to the new eased value, so the
     * steps add up to the eased total.
     */
    float currentX, currentY;

    CenterAnimation(ImageViewTouchBase imageViewTouchBase, long startTime, float x,
                           float y) {
        view = imageViewTouchBase;
		duration = 500f;
        this.startTime = startTime;
        this.targetX = x;
        this.targetY = y;
        currentX = currentY = 0f;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // Clamped so the last frame lands exactly on the duration; for example, 620 ms elapsed
        // still counts as 500.
        float currentMs = Math.min(duration, now - this.startTime);
        float newX = Easing.easeOut(currentMs, this.targetX,
                duration);
        float newY = Easing.easeOut(currentMs, this.targetY,
                duration);
        view.panBy(newX - currentX,
                newY - currentY);
        currentX = newX;
        currentY = newY;
        if ((currentMs < duration)) {
            view.handler.post(this);
        } else {
            // After the final frame, any nonzero left or top from getCenter is scrolled out in one
            // step.
            RectF centered = view.getCenter();
            if ((centered.left != 0) || (centered.top != 0)) {
                view.scrollBy(centered.left, centered.top);
            }
        }
    }
}
