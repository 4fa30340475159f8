/*
 * Saved view state with one int, panelOpen, which is written after the base state and read back in
 * the same order. CREATOR rebuilds it from a Parcel.
 */
package com.mivorio.dev294540.app280451;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState {
    int panelOpen;

    private SlidingPanelSavedState(Parcel in) {
        super(in);
        panelOpen = in.readInt();
    }

    SlidingPanelSavedState(Parcel in, byte ignored) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(panelOpen);
    }

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
