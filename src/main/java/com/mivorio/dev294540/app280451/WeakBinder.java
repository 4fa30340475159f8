/*
 * Binder that holds its service only through a weak reference, so getTarget returns null once the
 * service has been garbage collected.
 */
package com.mivorio.dev294540.app280451;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder extends Binder {
    private WeakReference target;
    private String tag;

    public WeakBinder(Object service) {
        super();
        tag = "LocalBinder";
        target = new WeakReference(service);
    }

    public final Object getTarget() {
        return target.get();
    }
}
