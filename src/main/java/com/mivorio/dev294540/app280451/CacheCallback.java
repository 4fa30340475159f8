package com.mivorio.dev294540.app280451;

/**
 * Told by the audio cache of every change of an entry's state.
 */
interface CacheCallback {
	void onStateChanged(String key, CacheState state);
}
