/*
 * A string-keyed bitmap store; the image loader keys entries by asset path.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.Bitmap;

public interface BitmapCache
{
    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    boolean contains(String key);
}
