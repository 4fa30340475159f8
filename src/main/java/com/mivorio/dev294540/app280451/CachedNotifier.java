/*
 * Posted to the UI handler when a requested path was already cached. It rereads the bitmap from
 * the owner's cache and passes it to the callback in a new BitmapDrawable. Nothing is called when
 * the callback is null or the cache now returns null.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedNotifier implements Runnable
{
    final LoaderThread loaderThread;
    final LoadRequest request;
    
    CachedNotifier(final LoaderThread loaderThread, final LoadRequest request)
    {
        this.loaderThread = loaderThread;
        this.request = request;
    }

    public final void run()
    {
        if (request.callback != null)
        {
            Bitmap bitmap = loaderThread.owner.cache.get(request.path);
            if (bitmap != null)
            {
                request.callback.onImageLoaded(new BitmapDrawable(bitmap));
            }
        }
    }
}
