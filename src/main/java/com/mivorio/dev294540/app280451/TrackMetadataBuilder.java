/*
 * Mutable collector: each setter runs its value through orEmpty, and build copies the six current
 * values into a new TrackMetadata each time it is called.
 */
package com.mivorio.dev294540.app280451;

/**
 * Collects the tags MetadataTask reads; a tag the retriever does not have (null) stays "".
 */
final class TrackMetadataBuilder {
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	/**
	 * Together with the "" defaults, this keeps every tag that a TrackMetadata gets from here
	 * non-null.
	 */
	private static String orEmpty(String value) {
		return value != null ? value : "";
	}

	void setTitle(String title) {
		this.title = orEmpty(title);
	}

	void setArtist(String artist) {
		this.artist = orEmpty(artist);
	}

	void setAlbum(String album) {
		this.album = orEmpty(album);
	}

	void setYear(String year) {
		this.year = orEmpty(year);
	}

	void setDuration(String duration) {
		this.duration = orEmpty(duration);
	}

	void setGenre(String genre) {
		this.genre = orEmpty(genre);
	}

	TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
