/*
 * Wraps AudioManager's focus request so callers get a plain yes or no. Later focus changes go to
 * the listener given here.
 */
package com.mivorio.dev294540.app280451;

import android.media.AudioManager;

/**
 * Asks the AudioManager for the audio focus.
 */
final class AudioFocusManager {
	private final AudioManager audioManager;
	private final AudioManager.OnAudioFocusChangeListener listener;

	AudioFocusManager(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener) {
		this.audioManager = audioManager;
		this.listener = listener;
	}

	boolean requestFocus(int streamType) {
		// Returns true only for AUDIOFOCUS_REQUEST_GRANTED; any other result, such as FAILED,
		// gives false.
		return audioManager.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
}
