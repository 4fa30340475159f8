package com.mivorio.dev294540.app280451;

/**
 * One track of a playlist. Its url is an asset path for a local track, else a web address; it is
 * also the track's key in the audio cache.
 */
final class AudioItem {
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.LOCAL);

	private final String url;
	private final String title;
	private final String description;
	private final TrackType type;

	AudioItem(String url, String title, String description, TrackType type) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	String getUrl() {
		return url;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	TrackType getType() {
		return type;
	}

	boolean isDownloadable() {
		return type == TrackType.DOWNLOAD;
	}

	boolean isSameAs(AudioItem other) {
		return other != null && url.equals(other.url);
	}

	int hash() {
		return DeepHash.combineHash(17, new Object[] {url, title, description, type.name()});
	}
}
