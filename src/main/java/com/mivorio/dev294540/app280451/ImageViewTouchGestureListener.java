/*
 * Turns gesture-detector callbacks into actions on an ImageViewTouch. A double tap zooms to the
 * next step around the tap point, a fling or scroll pans the image, and a long press or single tap
 * goes to the view's click handlers. Fling and scroll ignore events that have more than one
 * pointer, and ignore events that arrive while the scale detector is active, so they don't fight
 * pinch zoom.
 */
package com.mivorio.dev294540.app280451;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageViewTouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch view;

    ImageViewTouchGestureListener(ImageViewTouch imageViewTouch) {
        view = imageViewTouch;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        float scale = view.getScale();
        float nextScale  = view.nextDoubleTapScale(scale, view.getMaxZoom());
        // Clamped between 0.9 and the max zoom. The result is stored in currentScale, so a later
        // pinch scales from this value.
        float targetScale = Math.min(view.getMaxZoom(), Math.max(nextScale, 0.9f));
        view.currentScale = targetScale;
        view.zoomTo(targetScale, event.getX(), event.getY(), 200.0f);
        view.invalidate();
        return super.onDoubleTap(event);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(e1 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1 || view.scaleDetector.isInProgress()) {
            return false;
        }
        // The velocity is cut to a third before flinging, which softens the pan.
        view.flingBy(velocityX / 3f, velocityY / 3f);
        view.invalidate();
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        // Skipped while the view's scaling flag is set, so a held finger during a pinch does not
        // trigger a long click.
        if(!view.scaling) {
            view.performLongClick();
            ImageViewTouch.afterLongPress();
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if( e1 == null || e2 == null )
            return false;
        if( e1.getPointerCount() > 1 || e2.getPointerCount() > 1 || view.scaleDetector.isInProgress())
            return false;
        // Scrolling is refused when the scale is exactly 1.0.
        if( view.getScale() == 1.0f )
            return false;
        // The distances are negated because the detector reports the previous position minus the
        // current one; the image should move with the finger.
        view.scrollBy(-distanceX, -distanceY);
        view.invalidate();        
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        // A handled click consumes the tap; otherwise the default result is returned.
        return view.performClick() ? true : super.onSingleTapConfirmed(event);
    }
}
