package com.mivorio.dev294540.app280451;

/**
 * The source a PlaylistBuilder is made for.
 */
final class BlockedUrlPatterns {
}
