/*
 * Routes the outcome broadcasts of a cache save back into the AudioCacheService. Only a broadcast
 * whose FILENAME equals service.savingFile is acted on. The receiver then calls the matching
 * service broadcast method, clears the saving flag and savingFile, and loads any pendingFile that
 * was queued during the save. The SAVED, CANCELLED and ERROR branches run the same steps apart
 * from the broadcast method.
 */
package com.mivorio.dev294540.app280451;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        // Each branch overwrites this from the intent. An action that matches no branch leaves the
        // receiver doing nothing.
        String fileName = "";
        if ("com.mivorio.dev294540.app280451.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            // A broadcast for some other file, or one with no filename, is ignored and leaves the
            // service's saving state untouched.
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.broadcastSaved(fileName);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    // A load requested during the save starts here. For example, pendingFile "b"
                    // runs loadCache("b"), and pendingFile is then reset to empty so it is not
                    // loaded twice.
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev294540.app280451.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.mivorio.dev294540.app280451.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {
                // Unlike the other two outcomes, the error is reported without the filename.
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
