/*
 * Reconciles cache entries with the activity's playlist off the UI thread, then tells the list
 * adapter to redraw on the UI thread if anything changed. For each playlist item the cache knows,
 * the complete flag is cleared when storage is not mounted or the cached file is missing. When the
 * audio service is bound, it also downloads QUEUED items while the network is up, stops stale
 * PLAYING or STREAMING entries, and marks the current item as PLAYING, STREAMING or PAUSED. It
 * reads the activity's playlist, cacheService and audioService fields directly, so it shares them
 * with the UI thread.
 */
package com.mivorio.dev294540.app280451;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
    /**
     * Must be set before the task executes, because doInBackground reads its fields without a null
     * check.
     */
    Audio30822 activity;
    
    /**
     * Returns Boolean true when any complete flag or cache state was written. It returns false
     * when the playlist or the cache service is null.
     */
    protected final Object doInBackground(final Object[] aParams)
    {
        /*
         * Check the playlist against the cache, update the cache states and
         * queue downloads as necessary.
         */
        final boolean doublecheckMountPointFlag;
        final String externalStorageState;
        final boolean networkAvailableFlag;

        boolean updatedFlag = false;

        if ((activity.playlist != null) && (activity.cacheService != null))
        {
            externalStorageState = Environment.getExternalStorageState();
            // Either mounted state counts as mounted. Any other state makes the test below true
            // for every complete item, so all of them are marked incomplete.
            doublecheckMountPointFlag = Environment.MEDIA_MOUNTED.equals(externalStorageState)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);

            // Read once per run, so every item in the loop sees the same answer.
            networkAvailableFlag = NetworkChecker.isConnected();

            if (activity.audioService != null)
            {
                final int itemCount;
                final boolean currentPlaylistFlag;
                AudioItem currentItem;
                AudioItem audioItem;

                currentItem = null;
                audioItem = null;

                updatedFlag = false;
    
                // The current-item handling below applies only when the activity shows the same
                // playlist the service is playing.
                currentPlaylistFlag = activity.playlist.isSameAs(activity
                    .audioService.getPlaylist());
    
                if (currentPlaylistFlag)
                {
                    /*
                     * Cache the current audio item for faster reference below.
                     */
                    currentItem = activity.audioService.getCurrentItem();
                }
                else
                {
                    /*
                     * Empty item, so no entry in the loop below counts as the
                     * current one.
                     */
                    currentItem = AudioItem.empty();
                }

                itemCount = activity.playlist.size();

                // The isCancelled check lets a cancel stop the scan between items; changes already
                // written are kept.
                for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                {
                    String cacheKey;
                    boolean currentItemFlag;

                    cacheKey = null;

                    audioItem = activity.playlist.get(i);

                    if (audioItem != null)
                    {
                        // The item's URL serves as its cache key.
                        cacheKey = audioItem.getUrl();
    
                        currentItemFlag = audioItem.isSameAs(currentItem);

                        /*
                         * Iterate the entire set of audio items and update the
                         * state as necessary.
                         */
                        if (activity.cacheService.isKnown(cacheKey))
                        {
                            final CacheItem cacheObject;
                            final CacheState state;

                            cacheObject = activity.cacheService.getItem(cacheKey);
                            // A complete item stays complete only when storage is mounted and
                            // hasCachedFile returns true for its key.
                            if ((cacheObject.isComplete()) && !(doublecheckMountPointFlag && Audio30822
                                .hasCachedFile(activity, cacheKey)))
                            {
                                activity.cacheService.setComplete(cacheKey, false);
                                updatedFlag = true;
                            }
    
                            /*
                             * Retrieve the state of the current item once.
                             */
                            state = cacheObject.getState();

                            // A QUEUED item starts downloading only when the network is up, the
                            // item is downloadable and its type is not a stream.
                            if (networkAvailableFlag && (state == CacheState.QUEUED))
                            {
                                if ((audioItem.isDownloadable())
                                        && !audioItem.getType().isStream())
                                {
                                    activity.cacheService.download(audioItem
                                        .getUrl(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                            {
                                // For example, an entry left PLAYING by an earlier track, or by an
                                // item in another playlist, is reset to STOPPED.
                                if (!currentPlaylistFlag
                                        || !currentItemFlag)
                                {
                                    activity.cacheService.setState(cacheKey, CacheState.STOPPED);
                                    updatedFlag = true;
                                }
                            }
                        }
    
                        // Unlike the block above, this does not require isKnown, so setState is
                        // called for the current item even when the cache reported it unknown.
                        // When the service is neither playing nor paused, the current entry is
                        // left unchanged.
                        if (currentPlaylistFlag && currentItemFlag)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                /*
                                 * The current item should be listed as either
                                 * playing or streaming.
                                 */
                                if (activity.audioService.isStreaming())
                                {
                                    // updatedFlag is set even when the entry already held this
                                    // state, so every run during playback or pause reports a
                                    // change.
                                    activity.cacheService.setState(cacheKey, CacheState.STREAMING);
                                    updatedFlag = true;
                                }
                                else
                                {
                                    activity.cacheService.setState(cacheKey, CacheState.PLAYING);
                                    updatedFlag = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(cacheKey, CacheState.PAUSED);
                                updatedFlag = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a bound audio service, only the complete-flag check runs and play states
                // are left alone.
                final int itemCount;
                AudioItem audioItem;

                audioItem = null;

                updatedFlag = false;

                itemCount = activity.playlist.size();

                for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                {
                    String cacheKey;

                    cacheKey = null;

                    audioItem = activity.playlist.get(i);

                    if (audioItem != null)
                    {
                        cacheKey = audioItem.getUrl();

                        if (activity.cacheService.isKnown(cacheKey))
                        {
                            final CacheItem item;

                            item = activity.cacheService.getItem(cacheKey);
                            
                            if ((item.isComplete()) && !(doublecheckMountPointFlag && Audio30822
                                .hasCachedFile(activity, cacheKey)))
                            {
                                activity.cacheService.setComplete(cacheKey, false);
                                updatedFlag = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed so the result can pass through AsyncTask's Object result to onPostExecute.
        return new Boolean(updatedFlag);
    }
    
    protected final void onCancelled()
    {
    }
    
    /**
     * Runs on the UI thread and redraws the list only when the scan changed something and the task
     * was not cancelled.
     */
    protected final void onPostExecute(Object aResult)
    {
        Boolean changed;

        changed = (Boolean) aResult;

        if (!isCancelled() && changed)
        {
            BaseAdapter listAdapter;

            listAdapter = (BaseAdapter) activity.getListAdapter();

            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
