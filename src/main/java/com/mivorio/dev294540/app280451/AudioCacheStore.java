/*
 * Keyed by a track's url, the store holds for each entry a CacheState, a file path, a download
 * percent and a completion flag. A CacheCallback registered through setCallback is meant to hear
 * of state changes.
 */
package com.mivorio.dev294540.app280451;

/**
 * The audio cache: an entry for each known url (its key).
 */
interface AudioCacheStore {
	void setState(String key, CacheState state);

	CacheItem getItem(String key);

	void setComplete(String key, boolean complete);

	void setPath(String key, String path);

	String getCacheDirPath();

	void setPercent(String key, int percent);

	String makePath(String key);

	void setCallback(CacheCallback callback);

	String getFileName(String key);

	/**
	 * Updates both the percent and the state of one entry in a single call.
	 */
	void setPercentAndState(String key, int percent, CacheState state);

	String getPath(String key);

	CacheState getState(String key);

	boolean isCached(String key);

	boolean isKnown(String key);
}
