package com.mivorio.dev294540.app280451;

/**
 * What plays after a playlist's current track ends.
 */
enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
