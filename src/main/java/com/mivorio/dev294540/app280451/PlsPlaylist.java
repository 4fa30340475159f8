package com.mivorio.dev294540.app280451;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of PLS playlists.
 */
final class PlsPlaylist {
	static final List<String> CONTENT_TYPES = Arrays.asList("audio/x-scpls", "audio/scpls");
}
