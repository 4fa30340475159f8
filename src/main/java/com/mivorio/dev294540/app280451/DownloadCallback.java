package com.mivorio.dev294540.app280451;

/**
 * Hands a download's progress to its FileDownloader; setting cancelled stops the download.
 */
final class DownloadCallback {
	final FileDownloader downloader;
	final String from;
	volatile boolean cancelled;

	DownloadCallback(FileDownloader downloader, String from) {
		this.downloader = downloader;
		this.from = from;
	}

	void onProgress(long currentBytes, long totalBytes) {
		downloader.broadcastProgress(from, currentBytes, totalBytes);
	}
}
