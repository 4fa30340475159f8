/*
 * On connect it stores the cache service from the WeakBinder, marks it bound and asks it to load
 * the named data file. On disconnect it clears the bound flag and cancels any pending cache
 * refresh, because that task reads cacheService.
 */
package com.mivorio.dev294540.app280451;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Audio30822 activity;
    
    CacheServiceConnection(final Audio30822 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        WeakBinder binder;

        binder = (WeakBinder) service;

        activity.cacheService = (AudioCacheService) binder.getTarget();
        activity.cacheServiceBound = true;

        activity.cacheService.requestLoad("Audio30822_cache.dat");
    }

    public final void onServiceDisconnected(final ComponentName name)
    {
        this.activity.cacheServiceBound = false;
        Audio30822.cancelCacheRefresh(activity);
    }

}
