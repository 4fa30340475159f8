/*
 * Mutable holder for playlist data. The text fields start as empty strings and items as a new
 * empty list, so readers see no null until a field is reassigned.
 */
package com.mivorio.dev294540.app280451;

import java.util.ArrayList;
import java.util.List;

final class PlaylistBuilder
{
    private PlaylistBuilder(BlockedUrlPatterns source)
    {
        this.source = source;
        title = "";
        artist = "";
        album = "";
        genre = "";
        items = new ArrayList();
    }

    PlaylistBuilder(BlockedUrlPatterns source, byte marker)
    {
        this(source);
    }

    final BlockedUrlPatterns source;
    
    String title;
    String artist;
    String album;
    String genre;
    List items;
}
