package com.mivorio.dev294540.app280451;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache from the named private file and broadcasts it with LOADED; a file not
 * written yet gives an empty cache. A file that cannot be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
		Intent done = new Intent("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.ERROR");
		try {
			AudioCacheMap cache;
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					cache = AudioCacheMap.readFrom(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				cache = new AudioCacheMap();
			}
			done.setAction("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.LOADED");
			done.putExtra("com.mivorio.dev294540.app280451.extra.AUDIO_CACHE", cache);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.mivorio.dev294540.app280451.extra.FILENAME", filename);
		sendBroadcast(done);
	}
}
