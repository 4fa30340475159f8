/*
 * Defers a bitmap reset on an image view. When run, it passes the held state's bitmap and
 * rotation, plus the animate flag, to setImageBitmapReset.
 */
package com.mivorio.dev294540.app280451;

final class ImageSetRunnable implements Runnable {

    final ImageViewTouchBase view;

    final BitmapState state;

    final boolean animate;

    ImageSetRunnable(ImageViewTouchBase imageViewTouchBase,
            BitmapState state, boolean animate) {
        view = imageViewTouchBase;
        this.state = state;
        this.animate = animate;
    }

    @Override
    public final void run() {
        view.setImageBitmapReset(state.bitmap, state
                .getRotation(), animate);
    }
}
