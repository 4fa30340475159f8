/*
 * Declares what a banner provider must supply: whether it can show in an activity, how it builds
 * and attaches its view, which views it accepts, its size and whether it is enabled.
 */
package com.mivorio.dev294540.app280451;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract banner provider; subclasses supply everything.
 */
public abstract class BaseAdView {
	public abstract boolean canShow(Activity host);

	public abstract View createView(LayoutInflater layoutInflater);

	public abstract boolean attach(Activity host, ViewGroup adArea, AdListener adListener);

	protected abstract boolean accepts(View view);

	protected abstract int getHeight();

	protected abstract int getWidth();

	protected abstract boolean isEnabled();
}
