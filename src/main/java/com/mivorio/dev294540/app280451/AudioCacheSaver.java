/*
 * Writes the AudioCacheMap handed over in the intent to the app-private file that the intent
 * names, in the background. It then broadcasts an action ending in SAVED or ERROR, with the same
 * filename as an extra.
 */
package com.mivorio.dev294540.app280451;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache it is handed to the named private file, then broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev294540.app280451.extra.AUDIO_CACHE");
		// Starts as ERROR, so a missing cache, a null or empty filename, or an IOException all
		// lead to the ERROR broadcast.
		String result = "ERROR";
		if (cache != null && filename != null && filename.length() > 0) {
			try {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
						openFileOutput(filename, Context.MODE_PRIVATE)));
				try {
					cache.writeTo(out);
				} finally {
					// Closing flushes the buffered bytes to the file. If close throws, result
					// stays ERROR.
					out.close();
				}
				// Reached only after both the write and the close succeed.
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent done = new Intent("com.mivorio.dev294540.app280451.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		// The filename is echoed back, possibly null, so a receiver can tell which save finished.
		done.putExtra("com.mivorio.dev294540.app280451.extra.FILENAME", filename);
		sendBroadcast(done);
	}
}
