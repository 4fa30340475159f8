package com.mivorio.dev294540.app280451;

import android.graphics.Bitmap;

/**
 * A bitmap waiting to be shown, with its rotation in degrees.
 */
final class BitmapState {
	final Bitmap bitmap;
	private final int rotation;

	BitmapState(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation;
	}

	int getRotation() {
		return rotation;
	}
}
