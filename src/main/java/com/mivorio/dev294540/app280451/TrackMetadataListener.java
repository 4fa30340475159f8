package com.mivorio.dev294540.app280451;

/**
 * Told of a local track's tags once MetadataTask has read them.
 */
interface TrackMetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}
