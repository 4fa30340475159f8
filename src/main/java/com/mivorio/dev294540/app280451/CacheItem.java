package com.mivorio.dev294540.app280451;

/**
 * One entry of the audio cache: its state, the path of its file, how much of it has been
 * downloaded, and whether the file is complete.
 */
final class CacheItem {
	CacheState state = CacheState.NONE;
	String path = "";
	int percent;
	boolean complete;

	static CacheItem empty() {
		return new CacheItem();
	}

	boolean isComplete() {
		return complete;
	}

	CacheState getState() {
		return state;
	}
}
