package com.mivorio.dev294540.app280451;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of ASX playlists.
 */
final class AsxPlaylist {
	static final List<String> CONTENT_TYPES = Arrays.asList("video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx");
}
