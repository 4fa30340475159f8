package com.mivorio.dev294540.app280451;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of M3U playlists.
 */
final class M3uPlaylist {
	static final List<String> CONTENT_TYPES = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl");
}
