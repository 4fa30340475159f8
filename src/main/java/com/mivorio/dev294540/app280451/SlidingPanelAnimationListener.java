/*
 * Listener whose only action is to make the panel GONE when an animation ends.
 */
package com.mivorio.dev294540.app280451;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once it has slid out.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	SlidingPanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE, unlike INVISIBLE, also frees the space the panel took in layout.
		panel.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
