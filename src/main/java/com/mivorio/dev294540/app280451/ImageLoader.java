package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Returns cached bitmaps at once and queues misses for one background thread. Results come back
 * through the handler.
 */
public class ImageLoader
{
    static final String TAG = ImageLoader.class.getName();

    final BitmapCache cache;

    /**
     * Bound to the Looper of the constructing thread, so the loader must be created on a thread
     * that has one.
     */
    final Handler handler = new Handler();

    final ArrayList queue;

    private final LoaderThread loader = new LoaderThread(this, (byte) 0);

    /**
     * Held weakly so the loader does not keep the Context alive.
     */
    WeakReference contextRef = null;

    /**
     * Whether a worker will still take requests from the queue.
     */
    private boolean running;

    private ImageLoader(BitmapCache cache, Context context)
    {
        this.cache = cache;
        this.queue = new ArrayList();
        contextRef = new WeakReference(context);
    }

    public static ImageLoader create(Context context)
    {
        return new ImageLoader(new SoftBitmapCache(), context);
    }

    /**
     * Returns a drawable on a cache hit. Otherwise it returns null, and the callback receives the
     * image later.
     */
    public final BitmapDrawable loadDrawable(String path, ImageCallback callback)
    {
        if (cache.contains(path))
        {
            Bitmap bitmap = cache.get(path);
            if (bitmap != null)
            {
                return new BitmapDrawable(bitmap);
            }
        }

        LoadRequest request = new LoadRequest(this, (byte) 0);
        request.path = path;
        request.callback = callback;

        // The queue is touched only under this loader's lock. A running worker picks the request
        // up; one that has found the queue empty has cleared running and ends, so a new worker is
        // started (a Thread starts only once).
        synchronized (this)
        {
            queue.add(request);
            if (!running)
            {
                running = true;
                new Thread(loader).start();
            }
        }

        return null;
    }

    /**
     * The worker's next request; with none left, the worker ends.
     */
    final synchronized LoadRequest next()
    {
        if (queue.isEmpty())
        {
            running = false;
            return null;
        }
        return (LoadRequest) queue.remove(0);
    }
}
