/*
 * Immutable record of six tags: title, artist and genre are read as fields, the other three
 * through getters, and empty() hands back one shared all-empty instance.
 */
package com.mivorio.dev294540.app280451;

/**
 * The tags of a local track; a missing tag is "".
 */
final class TrackMetadata {
	/**
	 * Can be shared because no field changes after construction.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata("", "", "", "", "", "");

	final String title;
	final String artist;
	private final String album;
	private final String year;
	private final String duration;
	final String genre;

	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	static TrackMetadata empty() {
		return EMPTY;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	String getDuration() {
		return duration;
	}
}
