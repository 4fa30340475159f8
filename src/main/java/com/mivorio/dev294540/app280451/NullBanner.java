/*
 * Banner provider that does nothing: it reports that it cannot show, builds no view, refuses to
 * attach or accept views, has zero size and is disabled.
 */
package com.mivorio.dev294540.app280451;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullBanner extends BaseAdView
{
	@Override
	public final boolean canShow(Activity host) {
		return false;
	}

	@Override
	public final View createView(LayoutInflater layoutInflater) {
		// Returns null, so callers must check canShow or handle a missing view.
		return null;
	}

	@Override
	public final boolean attach(Activity host, ViewGroup adArea, AdListener adListener) {
		return false;
	}

	@Override
	protected final boolean accepts(View view) {
		return false;
	}

	@Override
	protected final int getHeight() {
		return 0;
	}

	@Override
	protected final int getWidth() {
		return 0;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}
}
