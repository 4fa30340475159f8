package com.mivorio.dev294540.app280451;

/**
 * Where a track comes from, as named (in lower case) by the track-type resource arrays: an asset
 * of the app, a file to download, or a stream.
 */
enum TrackType {
	LOCAL,
	DOWNLOAD,
	STREAM;

	boolean isStream() {
		return this == STREAM;
	}
}
