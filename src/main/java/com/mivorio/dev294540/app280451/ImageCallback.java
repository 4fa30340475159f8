/*
 * Receives a loaded image; the loader calls it through its handler.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.drawable.BitmapDrawable;

public interface ImageCallback
{
    void onImageLoaded(BitmapDrawable bitmapDrawable);
}
