package com.mivorio.dev294540.app280451;

/**
 * The state of one entry of the audio cache. The names travel in STATUS_CHANGE broadcasts.
 */
enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
