package com.mivorio.dev294540.app280451;

/**
 * Easing curves for the view animations.
 */
final class Easing {
	/**
	 * Cubic ease-out: covers change in duration ms, fast at first and slowing to a stop.
	 */
	static float easeOut(float time, float change, float duration) {
		float t = time / duration - 1f;
		return change * (t * t * t + 1f);
	}
}
