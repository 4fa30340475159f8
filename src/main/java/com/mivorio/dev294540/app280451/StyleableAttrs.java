package com.mivorio.dev294540.app280451;

/**
 * Styleable arrays read by the project's views.
 */
final class StyleableAttrs {
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
