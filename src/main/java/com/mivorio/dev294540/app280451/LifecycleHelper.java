package com.mivorio.dev294540.app280451;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks shared by every screen, and the ad slot. The banner provider is NullBanner, which
 * has no lifecycle of its own, so the hooks have nothing to hand on.
 */
public final class LifecycleHelper {
	private static final BaseAdView banner = new NullBanner();

	public static void onActivityBackPressed(Activity activity) {
	}

	public static void onActivityDestroyed() {
	}

	public static void beforeActivityPaused() {
	}

	public static void onActivityPaused(Activity activity) {
	}

	public static void onActivityResumed(Activity activity) {
	}

	public static void onActivityStarted() {
	}

	public static void onActivityStopped(Activity activity) {
	}

	public static void addDefaultAdView(Activity host, LinearLayout adArea) {
		addAdView(host, adArea, null);
	}

	/**
	 * Asks the provider for a banner; nothing is added when it refuses.
	 */
	public static void addAdView(Activity host, LinearLayout adArea, AdPosition position) {
		if (adArea == null || !banner.canShow(host)) {
			return;
		}
		View view = banner.createView(LayoutInflater.from(host));
		if (view != null) {
			adArea.addView(view, position == AdPosition.UP ? 0 : adArea.getChildCount());
			banner.attach(host, adArea, null);
		}
	}
}
