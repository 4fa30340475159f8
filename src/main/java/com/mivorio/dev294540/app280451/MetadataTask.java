/*
 * Reads title, artist, album, year, duration and genre from the first AssetFileDescriptor with
 * MediaMetadataRetriever on a worker thread. It hands the built TrackMetadata to the listener on
 * the UI thread. Cancelling nulls the listener, so a late result is dropped. A runtime exception
 * while reading is printed and yields empty metadata.
 */
package com.mivorio.dev294540.app280451;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Loads track tags off the UI thread and hands them to the TrackMetadataListener, unless the task was
 * cancelled first.
 */
public final class MetadataTask extends AsyncTask implements Marker {
    private TrackMetadataListener listener;

    public MetadataTask(final TrackMetadataListener aListener)
    {
        listener = aListener;
    }

    // Runs on worker thread
    protected final Object doInBackground(final Object[] aParams)
    {
        // The cast succeeds only if the array passed to execute is itself an
        // AssetFileDescriptor[].
        AssetFileDescriptor[] params = (AssetFileDescriptor[]) aParams;
        return extractMetadata(params);
    }
    
    // Runs on UI thread
    protected final void onPostExecute(final Object aResult)
    {
        TrackMetadata metadata = (TrackMetadata) aResult;

        // A cancelled task or a cleared listener gets no callback. After a read failure the
        // listener receives empty metadata, not null.
        if (!isCancelled() && (listener != null))
        {
            listener.onMetadataLoaded(metadata);
        }
    }
    
    // Runs on UI thread
    protected final void onCancelled()
    {
        listener = null;
    }
    
    /**
     * Returns TrackMetadata.empty() when params[0] is null or reading throws. An empty array
     * throws ArrayIndexOutOfBoundsException, which the RuntimeException handler catches, so it
     * also gives empty metadata. The retriever is released in every case.
     */
    private static TrackMetadata extractMetadata(final AssetFileDescriptor... params)
    {
        TrackMetadata metadata;
        MediaMetadataRetriever retriever;

        metadata = TrackMetadata.empty();

        retriever = new MediaMetadataRetriever();

        try
        {
            if (params[0] != null)
            {
                AssetFileDescriptor source;

                source = params[0];

                // Offset and length select the asset's slice of its backing file, so only that
                // slice is read.
                retriever.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source
                        .getLength());

                final TrackMetadataBuilder builder;

                builder = new TrackMetadataBuilder();

                builder.setTitle(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));

                // Falls back to the album-artist tag when the artist tag is absent; a track tagged
                // only with an album artist gets that value as its artist.
                builder.setArtist((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ? retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));

                builder.setAlbum(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));

                builder.setYear(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));

                // The duration stays as the retriever's string, in milliseconds, and is not
                // formatted here.
                builder.setDuration(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                builder.setGenre(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

                metadata = builder.build();
            }
        }
        catch (final IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (final RuntimeException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs even after a failure; an IOException from release is only printed.
                retriever.release();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }

        return metadata;
    }
}
