/*
 * Handles the cache loader's broadcasts for one AudioCacheService, matching each by file name
 * against the load the service is waiting for. Broadcasts for any other file change nothing. On
 * LOADED it installs the read cache, attaches a listener and has the service announce it. On
 * CANCELLED or ERROR it passes that outcome on. Each matched case clears loading and loadingFile
 * so another load can start.
 */
package com.mivorio.dev294540.app280451;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        String fileName = "";
        if ("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            // A late broadcast from an earlier load fails this check and is ignored.
            if (fileName != null && fileName.equals(service.loadingFile)) {
                service.loadedFile = fileName;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev294540.app280451.extra.AUDIO_CACHE");
                // A pending request for the same file is satisfied by this load, so it is cleared.
                if (fileName.equals(service.pendingFile)) service.pendingFile = "";
                // The listener is attached before the service announces the load.
                service.cache.setCallback(new LoaderCacheListener(this));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
