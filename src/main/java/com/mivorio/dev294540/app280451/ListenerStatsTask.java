/*
 * doInBackground reads the whole page into memory and parses it. onPostExecute then runs on the
 * main thread and passes any non-null result to the listener. A failed fetch returns null, so the
 * listener is not called, and the error runnable is skipped if the task was already cancelled.
 */
package com.mivorio.dev294540.app280451;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a stream's listener statistics from its server's plain stats page (/7.html) off the
 * main thread. A failed fetch posts TrackInfoErrorRunnable.
 */
final class ListenerStatsTask extends AsyncTask<String, Void, ListenerStats> {
	private final StatsListener listener;
	private final Audio30822 activity;

	ListenerStatsTask(StatsListener listener, Audio30822 activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	protected ListenerStats doInBackground(String... streamUrls) {
		Uri stream = Uri.parse(streamUrls[0]);
		try {
			URLConnection connection = new URL(stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html")
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reading stops as soon as the task is cancelled, and whatever part of the page
			// arrived is still parsed.
			for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
				page.write(buffer, 0, n);
			}
			in.close();
			return ListenerStats.parse(page.toString("UTF-8"));
		} catch (IOException e) {
			if (!isCancelled()) {
				activity.runOnUiThread(new TrackInfoErrorRunnable(activity));
			}
			return null;
		}
	}

	@Override
	protected void onPostExecute(ListenerStats stats) {
		if (stats != null) {
			listener.onStatsLoaded(stats);
		}
	}
}
