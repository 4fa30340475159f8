/*
 * A soundboard flavour of AudioService: onStartCommand sends each intent to an inherited playback
 * method according to its action string. Most hooks are left empty, and the queue and repeat modes
 * are fixed values. When playback is prepared, the state becomes Playing, the title gets a suffix
 * and progress updates start. A play request during playback first seeks back to the start.
 */
package com.mivorio.dev294540.app280451;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	protected final void onProgressChanged(String trackTitle, long progress) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new WeakBinder(this);
	}

	@Override
	final int getQueueMode() {
		return 1;
	}

	@Override
	final int getRepeatMode() {
		return 2;
	}

	@Override
	public void onPrepared(MediaPlayer mplayer) {

		setState(PlaybackState.Playing);

		// A track titled "Bell" is shown as "Bell (playing)".
		notifyTitle(getTrackTitle() + " (playing)");

		startProgressUpdates();
	}

	@Override
	final void handlePlay(final Intent intent) {
		// when already playing, restart the sound from the beginning
		if(playbackState == PlaybackState.Playing) {
			// The rewind happens only when a controller exists and supports SEEK_TO; otherwise the
			// super call runs without it.
			if(controller != null &&
               controller.supports(MediaAction.SEEK_TO)) {
				controller.seekTo(0);
			}
		}

		super.handlePlay(intent);

	}

	@Override
	final void gainFocus() {
		// request music stream focus unless it is already held
		if(focusState != FocusState.Focused && focusManager != null) {

            // focusState changes only on a granted request, so after a refusal the next call tries
            // again.
            if (focusManager.requestFocus(AudioManager.STREAM_MUSIC)) {
				focusState = FocusState.Focused;
			}
		}
	}

	@Override
	protected final void onReleaseHook() {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = intent.getAction();

        // Any action that matches none of the strings is ignored, and START_NOT_STICKY is still
        // returned.
        if(action.equals("com.mivorio.dev294540.app280451.soundboard.action.PLAY")) {
            handlePlay(intent);
        }
        else if(action.equals("com.mivorio.dev294540.app280451.soundboard.action.PAUSE")) {
            setPaused(true);
        }
        else if(action.equals("com.mivorio.dev294540.app280451.soundboard.action.SKIP")) {
            skip();
        }
        else if(action.equals("com.mivorio.dev294540.app280451.soundboard.action.STOP")) {
            stop();
        }
        else if(action.equals("com.mivorio.dev294540.app280451.soundboard.action.REWIND")) {
            rewind();
        }
        else if(action.equals("com.mivorio.dev294540.app280451.soundboard.action.URL")) {
            handleUrl(intent);
        }
        // START_NOT_STICKY tells the system not to restart the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }


    @Override
    public final String getPlayAction() {
        // These getter strings match those tested in onStartCommand, so intents built from them
        // reach the matching branch; the URL action has no getter.
        return "com.mivorio.dev294540.app280451.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev294540.app280451.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev294540.app280451.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev294540.app280451.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev294540.app280451.soundboard.action.REWIND";
    }

    @Override
    protected final void onPauseHook() {}

    @Override
    protected final void onResumeHook() {}

    @Override
    protected final void onStopHook() {}

    @Override
    protected final void onTrackChanged(String trackTitle) {}

}
