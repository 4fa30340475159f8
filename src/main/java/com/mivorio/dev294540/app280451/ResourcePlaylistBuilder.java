/*
 * Collects playback settings through chained setters that each return this, appends one AudioItem
 * per array index in addTracks, and passes everything to the Playlist constructor in build. state
 * goes from PENDING to RUNNING on the first addTracks and to DONE on build. cancel() sets
 * CANCELLED, which both the track loop and build check.
 */
package com.mivorio.dev294540.app280451;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a playlist from the track resource arrays, in the order the playlist manager chains the
 * calls. cancel() stops it between two tracks.
 */
final class ResourcePlaylistBuilder {
	private final String id;
	private final String activityClassName;
	private int options;
	private PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private boolean autoAdvance;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private volatile SerializerStatus state = SerializerStatus.PENDING;

	ResourcePlaylistBuilder(String id, String activityClassName) {
		this.id = id;
		this.activityClassName = activityClassName;
	}

	boolean isCancelled() {
		return state == SerializerStatus.CANCELLED;
	}

	boolean isPending() {
		return state == SerializerStatus.PENDING;
	}

	boolean isRunning() {
		return state == SerializerStatus.RUNNING;
	}

	void cancel() {
		state = SerializerStatus.CANCELLED;
	}

	ResourcePlaylistBuilder withOptions(int options) {
		this.options = options;
		return this;
	}

	ResourcePlaylistBuilder with(PlayOrder shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	ResourcePlaylistBuilder with(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	ResourcePlaylistBuilder with(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
		return this;
	}

	/**
	 * Track i is files[i] with titles[i], descriptions[i] and trackTypes[i] ("local", "download"
	 * or "stream").
	 */
	ResourcePlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		// Only PENDING is promoted, so a second addTracks keeps RUNNING and a cancelled builder
		// stays CANCELLED.
		if (state == SerializerStatus.PENDING) {
			state = SerializerStatus.RUNNING;
		}
		// files sets the count; each other array must be at least as long, or an
		// ArrayIndexOutOfBoundsException follows.
		for (int i = 0; i < files.length && !isCancelled(); i++) {
			// Upper-casing with Locale.US turns "stream" into STREAM whatever the default locale
			// is; any other name makes valueOf throw.
			items.add(new AudioItem(files[i], titles[i], descriptions[i],
					TrackType.valueOf(trackTypes[i].toUpperCase(Locale.US))));
		}
		return this;
	}

	/**
	 * Null once cancelled.
	 */
	Playlist build() {
		if (isCancelled()) {
			return null;
		}
		state = SerializerStatus.DONE;
		return new Playlist(id, activityClassName, options, shuffleMode, repeatMode, autoAdvance, items);
	}
}
