package com.mivorio.dev294540.app280451;

/**
 * What a player can be asked to do beyond play and pause.
 */
enum MediaAction {
	SEEK_TO
}
