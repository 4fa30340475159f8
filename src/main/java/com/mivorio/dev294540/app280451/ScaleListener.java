package com.mivorio.dev294540.app280451;

/**
 * Told of each step of a pinch.
 */
interface ScaleListener {
	boolean onScale(float scaleFactor, float focusX, float focusY);
}
