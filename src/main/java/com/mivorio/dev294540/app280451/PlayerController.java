package com.mivorio.dev294540.app280451;

import android.media.MediaPlayer;

/**
 * The audio service's MediaPlayer, once prepared: a stream cannot seek.
 */
final class PlayerController {
	final MediaPlayer player;
	private final boolean stream;

	PlayerController(MediaPlayer player, boolean stream) {
		this.player = player;
		this.stream = stream;
	}

	boolean supports(MediaAction action) {
		return action == MediaAction.SEEK_TO && !stream;
	}

	void seekTo(int position) {
		player.seekTo(position);
	}
}
