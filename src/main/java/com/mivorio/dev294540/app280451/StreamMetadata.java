/*
 * Holds a stream's title and station name; both start as empty strings.
 */
package com.mivorio.dev294540.app280451;

final class StreamMetadata {
    String title;
    String stationName;

    public StreamMetadata() {
        title = "";
        stationName = "";
    }
}
