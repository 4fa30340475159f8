package com.mivorio.dev294540.app280451;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP downloads that refuse unwanted content types.
 */
final class ConnectionFilter {
	/**
	 * Whether the response's content type, without its parameters, is one of contentTypes.
	 */
	static boolean matches(URLConnection connection, Collection<String> contentTypes) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		type = type.split(";")[0].trim().toLowerCase(Locale.US);
		for (String contentType : contentTypes) {
			if (type.equals(contentType.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Streams from into a temporary file beside to, telling callback the progress, and moves it to
	 * to only when whole. A cancelled download stops and leaves no file; an error status, an
	 * unacceptable type or a body shorter than its Content-Length throws and leaves no file.
	 */
	static void download(String from, File to, String accept, Collection unacceptableMimeTypes,
			DownloadCallback callback) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
		try {
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + from);
			}
			if (unacceptableMimeTypes != null && matches(connection, unacceptableMimeTypes)) {
				throw new IOException("Unacceptable content type " + connection.getContentType());
			}
			long total = connection.getContentLength();
			long done = 0;
			File part = new File(to.getPath() + ".part");
			boolean complete = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1 && !callback.cancelled; n = in.read(buffer)) {
					out.write(buffer, 0, n);
					done += n;
					callback.onProgress(done, total);
				}
				if (!callback.cancelled && done < total) {
					throw new IOException("unexpected end of stream after " + done + " of " + total + " bytes");
				}
				complete = !callback.cancelled;
			} finally {
				out.close();
				in.close();
				if (!complete) {
					part.delete();
				}
			}
			if (complete && !part.renameTo(to)) {
				throw new IOException("Could not move " + part + " to " + to);
			}
		} finally {
			connection.disconnect();
		}
	}
}
