/*
 * The image loader's worker loop takes requests from the owner's queue until next returns null.
 * Each uncached path is decoded from the app's assets, stored in the cache, and a SuccessNotifier
 * is posted to the owner's handler. A path that is already cached gets a CachedNotifier instead.
 * The context is held weakly, so once it is gone, requests are dropped without a callback.
 */
package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class LoaderThread implements Runnable
{
    final ImageLoader owner;
    
    private LoaderThread(ImageLoader owner)
    {
        this.owner = owner;
    }

    LoaderThread(ImageLoader owner, byte marker)
    {
        this(owner);
    }

    public final void run()
    {
        // Locks this runnable, not the owner, so loadDrawable can keep queueing while a request
        // decodes.
        synchronized (this)
        {
            for (LoadRequest request = owner.next(); request != null; request = owner.next())
            {
                if ((!owner.cache.contains(request.path)) || (owner.cache.get(request.path)) == null)
                {
                    Context context = null;
                    if (owner.contextRef != null)
                    {
                        context = (Context) owner.contextRef.get();
                    }

                    if (context != null)
                    {
                        try
                        {
                            InputStream inputStream = context.getResources().getAssets().open(
                                    request.path);

                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                                    inputStream);
                            inputStream.close();

                            owner.cache.put(request.path, drawable.getBitmap());

                            owner.handler.post(
                                    new SuccessNotifier(this, request, drawable));
                        }
                        catch (IOException e)
                        {

                        }
                    }
                }
                else
                {
                    owner.handler.post(
                            new CachedNotifier(this, request));
                }
            }
        }
    }
}
