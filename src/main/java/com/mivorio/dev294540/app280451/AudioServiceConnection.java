/*
 * Connects the activity to the audio service. On connect it takes the service from the binder,
 * marks it bound and refreshes the controls, and starts blinking when playback is paused. It then
 * reconciles the activity's playlist with the service's and asks for a cache refresh. On
 * disconnect it only clears the bound flag and leaves the audioService reference in place.
 */
package com.mivorio.dev294540.app280451;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Audio30822 activity;
    
    AudioServiceConnection(final Audio30822 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName aName, final IBinder aService)
    {
        WeakBinder binder;

        // The cast needs the service's onBind to return a WeakBinder; getTarget then yields the
        // service object itself.
        binder = (WeakBinder) aService;

        activity.audioService = (AudioService) binder.getTarget();
        activity.audioServiceBound = true;

        activity.onAudioServiceBound();

        Audio30822.updateShownControls();

        if (activity.audioService.getState() == PlaybackState.Paused)
        {
            Audio30822.startBlinking(activity);
        }
        
        if ((activity.playlist != null) && (activity.audioService != null))
        {
            Playlist list;

            list = activity.audioService.getPlaylist();

            // If the service already holds a non-empty playlist, the activity adopts it when
            // canReplaceWith allows and points the list adapter at it. Otherwise, when the service
            // list is null or empty, the activity's own playlist is pushed to the service. Both
            // paths call preparePlaylist before setMode with the current queue mode.
            if ((list != null) && (list.size() != 0))
            {
                if (activity.playlist.canReplaceWith(list))
                {
                    activity.playlist = list;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setMode(Audio30822.getQueueMode());

                    PlaylistAdapter listAdapter;

                    listAdapter = (PlaylistAdapter) activity
                        .getListAdapter();

                    if (listAdapter != null)
                    {
                        listAdapter.setPlaylist(list);
                    }
                }
            }
            else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setMode(Audio30822.getQueueMode());
            }
        }

        // Runs last so the refresh scans whichever playlist was settled above.
        Audio30822.requestCacheRefresh(activity);
    }

    public final void onServiceDisconnected(final ComponentName aName)
    {
        this.activity.audioServiceBound = false;
    }

}
