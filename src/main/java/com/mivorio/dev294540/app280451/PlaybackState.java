package com.mivorio.dev294540.app280451;

/**
 * What the audio service's player is doing.
 */
enum PlaybackState {
	Preparing,
	Stopped,
	Playing,
	Paused
}
