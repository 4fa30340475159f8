package com.mivorio.dev294540.app280451;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FileDownloader extends IntentService {

	private volatile String currentSource = null;
	private volatile boolean cancelled = false;
	// sources cancelled while still queued
	private final Set<String> cancelledQueued = Collections.synchronizedSet(new HashSet<String>());

	DownloadCallback callback;	

	public FileDownloader() {
		super("FileDownloader");
	}

	private File downloadFile(String from, String to, String accept, Collection unacceptable_mime_types, boolean overwrite) {
		// make sure a from and to path were passed in
		if (from == null || to == null) {
			return null;
		}

		File toFile = new File(to);
		// if to path is a directory then guess a file name
		if (toFile.isDirectory()) { 
			// very unlikely but just in case, check for a name
			String guessedName = URLUtil.guessFileName(from, null, null);
			if (guessedName == null) {
				throw new IllegalArgumentException("Could not determine filename.");
			}
			toFile = new File(toFile, guessedName);
		}

		// if target file already exists and we are not overwriting then return it
		if (!overwrite && toFile.exists()) {
			// already exists, don't download again
			return toFile;
		}

        // lock Wifi radio while file is downloading
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Builder-FileDownloader");
		try {
	        if (wifiLock != null) {
	        	wifiLock.setReferenceCounted(false);
		        // the API docs isn't really clear about what exceptions may be thrown
		        // so catch without making too much of a fuss about it
				try {
			        wifiLock.acquire();
		        } catch (UnsupportedOperationException uoe) {
	        		uoe.printStackTrace();
		        }
	        }
	        
			String toPath = toFile.getAbsolutePath();
	
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", from);
			intent.putExtra("com.mivorio.dev294540.app280451.extra.TO_PATH", toPath);
			sendBroadcast(intent);
			
			callback = new DownloadCallback(this, from);
			ConnectionFilter.download(from, toFile, accept, unacceptable_mime_types, callback);
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(from, e.getMessage());
			return null;
		} finally {
			// release Wifi lock
	        if (wifiLock != null) {
	        		if (wifiLock.isHeld())
	        			wifiLock.release();
	        }
		}
		return toFile;
    }
    
	private void broadcastCancelled(String from) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", from);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
    }    

	private void broadcastError(String from, String error_message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", from);
		intent.putExtra("com.mivorio.dev294540.app280451.extra.ERROR_MESSAGE", error_message);
		sendBroadcast(intent);
   }    
    final void broadcastProgress(String from, long current_bytes, long total_bytes) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", from);
		intent.putExtra("com.mivorio.dev294540.app280451.extra.PROGRESS_BYTES", current_bytes);
		intent.putExtra("com.mivorio.dev294540.app280451.extra.TOTAL_BYTES", total_bytes);
		sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
    		cancelled = true;
    		if (callback != null) {
        		callback.cancelled = true;
    		}
    		super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// from = URL to fetch the file from
		// to = local full path to download file into
		// accept = accept header for the request
		// unacceptable = unacceptable mime types as arraylist strings
		currentSource = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
		String to = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.TO_PATH");
		String accept = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev294540.app280451.extra.UNACCEPTABLE_MIME_TYPES");
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev294540.app280451.extra.OVERWRITE", true);

		// make sure a from and to path were passed in
		if (currentSource == null || to == null) {
			// exit service with error
			broadcastError(currentSource, "Invalid Parameters");
			return;
		}
		if (cancelledQueued.remove(currentSource)) {
			broadcastCancelled(currentSource);
			return;
		}

		File result = downloadFile(currentSource, to, accept, unacceptable, overwrite);
		
		// notify that service has been canceled
		if (cancelled) {
			broadcastCancelled(currentSource);
			return;
		}

		if (result != null) {
			// forward Autoplay flag into downloaded
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev294540.app280451.extra.AUTOPLAY", false);
			
			intent = new Intent();
			intent.setAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.DOWNLOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", currentSource);
			intent.putExtra("com.mivorio.dev294540.app280451.extra.TO_PATH", result.getAbsolutePath());
			intent.putExtra("com.mivorio.dev294540.app280451.extra.AUTOPLAY", autoplay);
			sendBroadcast(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// cancellation requests are handled here
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev294540.app280451.FileDownloader.action.CANCEL")) {
				// stop the download of this source id now, or skip it when its turn comes
				String source = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
				if (source == null || (source.length() > 0 && source.equals(currentSource))) {
					cancelled = true;
			    		if (callback != null) {
			        		callback.cancelled = true;
			    		}
					// notify and stop now
					broadcastCancelled(currentSource);
					stopSelf();
				} else if (source.length() > 0) {
					cancelledQueued.add(source);
				}
				// not queued: onHandleIntent would take it for a download with no target
				return START_NOT_STICKY;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
