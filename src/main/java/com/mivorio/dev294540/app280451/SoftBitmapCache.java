/*
 * Keeps each bitmap behind a SoftReference in a HashMap, so the garbage collector may clear
 * bitmaps under memory pressure while their keys remain. contains can then be true while get
 * returns null, and the loader treats that as uncached.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftBitmapCache implements BitmapCache
{
    private final HashMap entries = new HashMap();

    public final Bitmap get(String key)
    {
        return (Bitmap) ((SoftReference) entries.get(key)).get();
    }

    public final void put(String key, Bitmap bitmap)
    {
        entries.put(key, new SoftReference(bitmap));
    }

    public final boolean contains(String key)
    {
        return entries.containsKey(key);
    }
}
