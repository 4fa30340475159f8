package com.mivorio.dev294540.app280451;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Plays the tracks of a playlist with a MediaPlayer: an asset of the app, a file the cache holds,
 * or a web address. The queue mode is a PlayOrder case of PlayerSwitchMaps (1 in order, 2 shuffled)
 * and the repeat mode a RepeatMode case (1 off, 2 one track, 3 all tracks); the subclass gives
 * both to begin with, a playlist its repeat mode and the screen the queue mode.
 */
abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
	static final String EXTRA_INDEX = "com.mivorio.dev294540.app280451.soundboard.extra.INDEX";
	private static final int NOTIFICATION_ID = 1;

	PlaybackState playbackState = PlaybackState.Stopped;
	PlayerController controller;
	FocusState focusState = FocusState.Unfocused;
	AudioFocusManager focusManager;
	private final Handler handler = new Handler();
	private final Random random = new Random();
	private Playlist playlist;
	private AudioItem currentItem = AudioItem.empty();
	private int currentIndex;
	private int queueMode;
	private int repeatMode;
	private boolean foreground;

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (isPlaying()) {
				onProgressChanged(getTrackTitle(), getPosition());
				handler.postDelayed(this, 1000);
			}
		}
	};

	abstract void gainFocus();

	abstract int getQueueMode();

	abstract int getRepeatMode();

	abstract String getPlayAction();

	abstract String getPauseAction();

	abstract String getStopAction();

	abstract String getSkipAction();

	abstract String getRewindAction();

	protected abstract void onProgressChanged(String trackTitle, long progress);

	protected abstract void onReleaseHook();

	protected abstract void onPauseHook();

	protected abstract void onResumeHook();

	protected abstract void onStopHook();

	protected abstract void onTrackChanged(String trackTitle);

	@Override
	public void onCreate() {
		super.onCreate();
		focusManager = new AudioFocusManager((AudioManager) getSystemService(Context.AUDIO_SERVICE), this);
		queueMode = getQueueMode();
		repeatMode = getRepeatMode();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * PLAY: the track the intent names (EXTRA_INDEX), else the current one. A paused track goes
	 * on; one that already plays goes on as the subclass left it.
	 */
	void handlePlay(Intent intent) {
		int index = intent.getIntExtra(EXTRA_INDEX, currentIndex);
		if (index == currentIndex && playbackState == PlaybackState.Paused) {
			setPaused(false);
		} else if (index != currentIndex || playbackState != PlaybackState.Playing) {
			play(index);
		}
	}

	/**
	 * URL: plays the address the intent carries as its data, outside the playlist.
	 */
	void handleUrl(Intent intent) {
		if (intent.getDataString() != null) {
			start(new AudioItem(intent.getDataString(), intent.getDataString(), "", TrackType.STREAM));
		}
	}

	private void play(int index) {
		if (playlist == null || index < 0 || index >= playlist.size()) {
			stop();
			return;
		}
		currentIndex = index;
		start(playlist.get(index));
	}

	private void start(AudioItem item) {
		release();
		gainFocus();
		currentItem = item;
		MediaPlayer player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		controller = new PlayerController(player, item.getType().isStream());
		try {
			if (item.getType() == TrackType.LOCAL) {
				AssetFileDescriptor asset = getAssets().openFd(item.getUrl());
				player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				asset.close();
			} else {
				File cached = new File(new AudioCacheMap().makePath(item.getUrl()));
				player.setDataSource(cached.exists() ? cached.getPath() : item.getUrl());
			}
		} catch (IOException e) {
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return;
		}
		setState(PlaybackState.Preparing);
		onTrackChanged(getTrackTitle());
		notifyTitle(getTrackTitle());
		player.prepareAsync();
	}

	private void release() {
		handler.removeCallbacks(progressUpdater);
		if (controller != null) {
			controller.player.release();
			controller = null;
			onReleaseHook();
		}
	}

	void setState(PlaybackState state) {
		playbackState = state;
		if (state == PlaybackState.Playing) {
			controller.player.start();
		}
	}

	void setPaused(boolean paused) {
		if (paused && playbackState == PlaybackState.Playing) {
			controller.player.pause();
			playbackState = PlaybackState.Paused;
			onPauseHook();
			notifyTitle(getTrackTitle() + " (paused)");
		} else if (!paused && playbackState == PlaybackState.Paused) {
			setState(PlaybackState.Playing);
			onResumeHook();
			notifyTitle(getTrackTitle() + " (playing)");
			startProgressUpdates();
		}
	}

	void stop() {
		boolean wasPlaying = controller != null;
		release();
		playbackState = PlaybackState.Stopped;
		currentItem = AudioItem.empty();
		if (wasPlaying) {
			onStopHook();
		}
		if (foreground) {
			stopForeground(true);
			foreground = false;
		}
	}

	void rewind() {
		if (controller != null && controller.supports(MediaAction.SEEK_TO)
				&& (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)) {
			controller.seekTo(0);
		}
	}

	/**
	 * The next track as the queue mode says; past the last one, the first again when all tracks
	 * repeat, else playback stops.
	 */
	void skip() {
		if (playlist == null || playlist.size() == 0) {
			stop();
			return;
		}
		int next = currentIndex + 1;
		if (queueMode == PlayerSwitchMaps.PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()]
				&& playlist.size() > 1) {
			next = (currentIndex + 1 + random.nextInt(playlist.size() - 1)) % playlist.size();
		} else if (next >= playlist.size()) {
			next = repeatMode == PlayerSwitchMaps.REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()]
					? 0 : -1;
		}
		play(next);
	}

	/**
	 * A track that ends plays again when one track repeats, else the next one plays when the
	 * playlist advances by itself.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		if (repeatMode == PlayerSwitchMaps.REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()]) {
			play(currentIndex);
		} else if (playlist != null && playlist.getAutoAdvance() && currentItem.isSameAs(playlist.get(currentIndex))) {
			skip();
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		stop();
		return true;
	}

	@Override
	public void onAudioFocusChange(int change) {
		if (change == AudioManager.AUDIOFOCUS_LOSS) {
			focusState = FocusState.Unfocused;
			setPaused(true);
		}
	}

	void startProgressUpdates() {
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	/**
	 * Shows what plays in the service's notification, which keeps the service in the foreground.
	 */
	void notifyTitle(String title) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("playback",
				getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, "playback")
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(title)
				.build();
		if (foreground) {
			manager.notify(NOTIFICATION_ID, notification);
		} else if (playbackState != PlaybackState.Stopped) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			foreground = true;
		}
	}

	String getTrackTitle() {
		return currentItem.getTitle();
	}

	PlaybackState getState() {
		return playbackState;
	}

	boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	boolean isStreaming() {
		return isPlaying() && currentItem.getType().isStream();
	}

	/**
	 * The position in ms of what plays or is paused, -1 when nothing does.
	 */
	int getPosition() {
		return isPlaying() || isPaused() ? controller.player.getCurrentPosition() : -1;
	}

	/**
	 * The length in ms of what plays or is paused, 0 when nothing does.
	 */
	int getDuration() {
		return isPlaying() || isPaused() ? controller.player.getDuration() : 0;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Another playlist stops what plays; the repeat mode is the playlist's.
	 */
	void setPlaylist(Playlist playlist) {
		if (this.playlist == null || !this.playlist.isSameAs(playlist)) {
			stop();
			currentIndex = 0;
		}
		this.playlist = playlist;
		repeatMode = PlayerSwitchMaps.REPEAT_MODE[playlist.getRepeatMode().ordinal()];
	}

	/**
	 * Brings the current track back within the playlist.
	 */
	void preparePlaylist() {
		if (playlist != null && currentIndex >= playlist.size()) {
			currentIndex = 0;
		}
	}

	void setMode(int queueMode) {
		this.queueMode = queueMode;
	}

	void seekTo(int position) {
		if (controller != null && controller.supports(MediaAction.SEEK_TO)) {
			controller.seekTo(position);
		}
	}
}
