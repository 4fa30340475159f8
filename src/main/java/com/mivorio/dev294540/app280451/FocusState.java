package com.mivorio.dev294540.app280451;

/**
 * Whether the audio service holds the audio focus.
 */
enum FocusState {
	Unfocused,
	Focused
}
