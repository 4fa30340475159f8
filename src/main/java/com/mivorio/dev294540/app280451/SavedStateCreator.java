/*
 * Creator for SlidingPanelSavedState; createFromParcel goes through the byte overload to reach its
 * private parcel constructor.
 */
package com.mivorio.dev294540.app280451;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanelSavedState from its parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanelSavedState(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanelSavedState[size];
	}
}
