/*
 * Translates FileDownloader broadcasts into updates on the AudioCacheService's cache, using the
 * intent's FROM_URI as the entry key. A missing or empty url, or one the cache does not know, is
 * dropped before any change. Each outcome sets the entry's CacheState and, for DOWNLOADING,
 * DOWNLOADED and ERROR, passes the event on through the service's own broadcast methods.
 */
package com.mivorio.dev294540.app280451;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        // This is a plain if rather than else-if. Since the actions are distinct strings, at most
        // one branch still runs per intent.
        if("com.mivorio.dev294540.app280451.FileDownloader.broadcast.DOWNLOADING".equals(action)){
            String fromUri = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
            if(fromUri == null || fromUri.length() <= 0) return;
            boolean known = service.cache.isKnown(fromUri);
            // Unknown urls get no state, so only entries already in the cache are tracked.
            if(!known) return;
            String toPath = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.TO_PATH");
            // TO_PATH is forwarded as received and may be null.
            service.cache.setState(fromUri, CacheState.DOWNLOADING);
            service.broadcastDownloading(fromUri, toPath);
        }
        if("com.mivorio.dev294540.app280451.FileDownloader.broadcast.DOWNLOADED".equals(action)){
            String fromUri = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
            if(fromUri == null || fromUri.length() <= 0) return;
            boolean known = service.cache.isKnown(fromUri);
            if(!known) return;
            String toPath = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.TO_PATH");
            // Complete is set before the state, so an entry already reads as complete by the time
            // its state becomes DOWNLOADED.
            service.cache.setComplete(fromUri, true);
            service.cache.setState(fromUri, CacheState.DOWNLOADED);
            // Without the extra, autoplay defaults to false.
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev294540.app280451.extra.AUTOPLAY", false);
            service.broadcastDownloaded(fromUri, toPath, autoplay);
        }else if("com.mivorio.dev294540.app280451.FileDownloader.broadcast.CANCELLED".equals(action)){
            String fromUri = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
            if(fromUri == null || fromUri.length() <= 0) return;
            boolean known = service.cache.isKnown(fromUri);
            if(!known) return;
            // A cancelled download only changes the state; no broadcast is sent from here.
            service.cache.setState(fromUri, CacheState.CANCELLED);
        }else if("com.mivorio.dev294540.app280451.FileDownloader.broadcast.ERROR".equals(action)){
            String fromUri = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
            if(fromUri == null || fromUri.length() <= 0) return;
            boolean known = service.cache.isKnown(fromUri);
            if(!known) return;
            service.cache.setState(fromUri, CacheState.ERROR);
            String errorMsg = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.ERROR_MESSAGE");
            // A non-empty ERROR_MESSAGE is forwarded with broadcastErrorFile; a null or empty one
            // falls back to the generic broadcastError.
            if(errorMsg != null && errorMsg.length() > 0){
                service.broadcastErrorFile(errorMsg);
            }else {
                service.broadcastError();
            }
        }
    }
}
