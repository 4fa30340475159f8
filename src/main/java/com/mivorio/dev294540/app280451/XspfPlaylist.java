package com.mivorio.dev294540.app280451;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of XSPF playlists.
 */
final class XspfPlaylist {
	static final List<String> CONTENT_TYPES = Arrays.asList("application/xspf+xml");
}
