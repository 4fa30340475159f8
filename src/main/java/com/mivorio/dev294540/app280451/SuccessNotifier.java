/*
 * Posted to the loader's handler after a decode, it hands the freshly decoded drawable to the
 * callback. Unlike CachedNotifier it does not reread the cache, so a cleared soft reference cannot
 * lose this result.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.drawable.BitmapDrawable;

final class SuccessNotifier implements Runnable
{
    final LoaderThread loaderThread;
    final LoadRequest request;
    final BitmapDrawable drawable;
    
    SuccessNotifier(final LoaderThread loaderThread, final LoadRequest request, final BitmapDrawable drawable)
    {
        this.loaderThread = loaderThread;
        this.request = request;
        this.drawable = drawable;
    }
    
    public final void run()
    {
        if (request.callback != null)
        {
            request.callback
                    .onImageLoaded(drawable);
        }
    }
}
