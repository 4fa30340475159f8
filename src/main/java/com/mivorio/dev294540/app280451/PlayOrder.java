package com.mivorio.dev294540.app280451;

/**
 * The order in which a playlist's tracks play.
 */
enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE
}
