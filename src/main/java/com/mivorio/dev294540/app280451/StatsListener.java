package com.mivorio.dev294540.app280451;

/**
 * Told of a stream's listener statistics once they have been fetched.
 */
interface StatsListener {
	void onStatsLoaded(ListenerStats stats);
}
