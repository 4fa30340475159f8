/*
 * Runs the audio list screen. onCreate asks the playlist manager service to load the saved
 * playlist; the receiver shows the result, or has the playlist built from the track arrays and
 * saved when none can be loaded. While the screen is in front, the controls, list and seek bar
 * follow the bound player service by polling every 500 ms, and each change of state or track
 * starts a cache refresh. Commands reach the player as started-service intents. A details lookup
 * runs behind progress dialog 3 and then fills dialog 2, whose text and scroll position survive
 * recreation through the saved state.
 */
package com.mivorio.dev294540.app280451;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * The audio screen: the tracks of its playlist, played by the bound SoundboardService, downloaded
 * into the cache of the bound AudioCacheService; a long press offers the track's downloads and
 * details. Dialog 2 shows the details, dialog 3 a lookup in progress.
 */
public class Audio30822 extends SherlockListActivity implements View.OnClickListener, MetadataListener {
	/**
	 * Private file the manager loads the playlist from, and saves it to after expanding.
	 */
	static final String PLAYLIST_FILE = "Audio30822_playlist.dat";
	/**
	 * Prefixes of the action and extra names exchanged with the playlist manager, player and
	 * cache; they must match the names those services use.
	 */
	private static final String P = "com.mivorio.dev294540.app280451.";
	private static final String MANAGER = P + "Audio30822.PlaylistManager.";
	private static final String EXTRA = P + "PlaylistManager.extra.";

	/** The queue mode, a PlayOrder case of PlayerSwitchMaps, taken from the playlist. */
	private static int queueMode = 1;
	/** The screen in front, whose controls follow the service. */
	private static Audio30822 shown;

	/**
	 * The player service; most code here checks it for null first. followProgress does not check
	 * it, and it runs only after binding or in the Playing case, which needs a bound service.
	 */
	AudioService audioService;
	boolean audioServiceBound;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	Playlist playlist;
	/**
	 * The view that blinks while paused; onCreate sets it to the time label.
	 */
	View blinkView;
	boolean blinkOn;
	/**
	 * The details fields start empty so fillDetails has text before any lookup, and they are
	 * carried through the saved state.
	 */
	String detailsTitle = "";
	String detailsAlbum = "";
	String detailsYear = "";
	String detailsDuration = "";
	String detailsStats = "";
	String detailsDescription = "";
	boolean detailsShowing;
	int detailsScrollY;
	SeekBar seekBar;
	Runnable progressRunnable;
	/**
	 * The details lookup in progress; clearInfoTask drops it.
	 */
	AsyncTask infoTask;

	private final Handler handler = new Handler();
	private final AudioServiceConnection audioConnection = new AudioServiceConnection(this);
	private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);
	private final BroadcastReceiver receiver = new Audio30822Receiver();
	private final Runnable blinkRunnable = new BlinkRunnable(this);
	/**
	 * Posted after each command and re-posted by updateControls itself, which removes any pending
	 * copy first.
	 */
	private final Runnable controlsUpdater = new Runnable() {
		@Override
		public void run() {
			updateControls();
		}
	};
	/**
	 * Toggles the time label every 500 ms while paused. When the player is no longer paused it
	 * leaves the label visible and stops by not re-posting.
	 */
	private final Runnable blinker = new Runnable() {
		@Override
		public void run() {
			if (audioService != null && audioService.isPaused()) {
				blinkRunnable.run();
				handler.postDelayed(this, 500);
			} else {
				blinkView.setVisibility(View.VISIBLE);
			}
		}
	};
	private CacheRefreshTask refreshTask;
	/**
	 * The stream url whose metadata was last requested. It is reset on stop so the same stream is
	 * looked up again when it restarts.
	 */
	private String streamMetadataUrl = "";
	/**
	 * What the controls last showed. A difference from the player's state or item starts a cache
	 * refresh.
	 */
	private PlaybackState shownState = PlaybackState.Stopped;
	private AudioItem shownItem = AudioItem.empty();
	private TextView timeLabel;
	private TextView streamInfo;
	private ImageButton playPauseButton;
	private ImageButton skipButton;
	private ScrollView detailsScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio30822);
		timeLabel = (TextView) findViewById(R.id.timeLabel);
		blinkView = timeLabel;
		streamInfo = (TextView) findViewById(R.id.streamInfo);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		progressRunnable = new ProgressUpdater(this);
		playPauseButton = (ImageButton) findViewById(R.id.playPause);
		skipButton = (ImageButton) findViewById(R.id.skip);
		// All four control buttons go to onClick, which tells them apart by id.
		for (int id : new int[] {R.id.playPause, R.id.stop, R.id.skip, R.id.rewind}) {
			findViewById(id).setOnClickListener(this);
		}
		setListAdapter(new PlaylistAdapter(this));
		registerForContextMenu(getListView());
		// Restores the details so a details dialog shown again after recreation has its text and
		// scroll position.
		if (savedInstanceState != null) {
			detailsTitle = savedInstanceState.getString("detailsTitle");
			detailsAlbum = savedInstanceState.getString("detailsAlbum");
			detailsYear = savedInstanceState.getString("detailsYear");
			detailsDuration = savedInstanceState.getString("detailsDuration");
			detailsStats = savedInstanceState.getString("detailsStats");
			detailsDescription = savedInstanceState.getString("detailsDescription");
			detailsScrollY = savedInstanceState.getInt("detailsScrollY");
		}

		IntentFilter filter = new IntentFilter();
		// Listens for the manager's playlist outcomes and the audio cache's events. Each name is a
		// prefix, then "broadcast.", then the event.
		for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
			filter.addAction(MANAGER + "broadcast." + action);
		}
		for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADED", "DELETED", "LOADED", "ERROR", "ALREADY_IN_CACHE"}) {
			filter.addAction(P + "AudioCache.broadcast." + action);
		}
		// Lets broadcasts that carry CATEGORY_DEFAULT, as the cache loader's do, still match the
		// filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Not exported, so only broadcasts sent by this app arrive.
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		// Loading is asynchronous; the outcome reaches the receiver as a broadcast.
		startService(new Intent(this, Audio30822_PlaylistManager.class).setAction(MANAGER + "action.LOAD")
				.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE));
		// Both services are bound with auto-create; their connections report back to this screen
		// once bound.
		bindService(new Intent(this, SoundboardService.class), audioConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		StartupHelper.initialize(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// shown lets the static updateShownControls reach this screen only while it is started.
		shown = this;
		updateControls();
	}

	@Override
	protected void onStop() {
		// Clears shown only if no later instance has taken it over since.
		if (shown == this) {
			shown = null;
		}
		// Drops the control poller and the blinker so nothing runs while hidden; onStart starts
		// polling again.
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Undoes each registration and binding made in onCreate, and cancels a cache refresh that
		// is still running.
		unregisterReceiver(receiver);
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		unbindService(audioConnection);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putString("detailsTitle", detailsTitle);
		state.putString("detailsAlbum", detailsAlbum);
		state.putString("detailsYear", detailsYear);
		state.putString("detailsDuration", detailsDuration);
		state.putString("detailsStats", detailsStats);
		state.putString("detailsDescription", detailsDescription);
		// Takes the live scroll position when the details view exists, otherwise keeps the
		// restored value.
		state.putInt("detailsScrollY", detailsScroll != null ? detailsScroll.getScrollY() : detailsScrollY);
	}

	/** The playlist the manager gave: shown, and handed to the player. */
	private void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// The shuffle mode is mapped through PlayerSwitchMaps into the static queueMode, which
		// every instance shares.
		queueMode = PlayerSwitchMaps.PLAY_ORDER[playlist.getShuffleMode().ordinal()];
		((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		// While the player is unbound it is not handed the playlist here.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setMode(getQueueMode());
		}
		refreshCache();
	}

	/** Builds the playlist from the track arrays, and saves it. */
	private void expandPlaylist() {
		// The template carries the name, owning class and play options; the manager fills in its
		// tracks from the arrays below.
		Playlist template = new Playlist("Audio30822", getClass().getName(), 0, PlayOrder.SEQUENTIAL,
				RepeatMode.OFF, true, Collections.<AudioItem>emptyList());
		startService(new Intent(this, Audio30822_PlaylistManager.class).setAction(MANAGER + "action.EXPAND")
				.putExtra(EXTRA + "PLAYLIST", template)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio30822_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio30822_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio30822_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio30822_track_types)
				.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
	}

	private final class Audio30822Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both outcomes carry the playlist in the same extra.
			if (action.equals(MANAGER + "broadcast.PLAYLIST_LOADED") || action.equals(MANAGER + "broadcast.PLAYLIST_EXPANDED")) {
				setPlaylist(intent.getParcelableExtra(EXTRA + "PLAYLIST"));
			} else if (action.equals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED")) {
				expandPlaylist();
			} else if (action.equals(MANAGER + "broadcast.ERROR")) {
				// The status must be an ErrorType name, because valueOf throws on anything else.
				switch (PlayerSwitchMaps.ERROR_TYPE[
						ErrorType.valueOf(intent.getStringExtra(EXTRA + "STATUS")).ordinal()]) {
					case 2: // ERROR_LOADING
						expandPlaylist();
						break;
					case 3: // ERROR_EXPANDING
						streamInfo.setText(R.string.playlist_error);
						streamInfo.setVisibility(View.VISIBLE);
						break;
					default: // a playlist that is not saved is built again next time
						break;
				}
			} else {
				((PlaylistAdapter) getListAdapter()).notifyDataSetChanged();
				// the refresh itself changes states, so a state change alone starts none
				if (!action.endsWith(".STATUS_CHANGE")) {
					refreshCache();
				}
			}
		}
	}

	void onAudioServiceBound() {
		followProgress();
	}

	/** The seek bar spans the track, and ProgressUpdater moves it (one chain of updates). */
	private void followProgress() {
		// The seek bar's maximum is the duration, so its progress is a position in the same unit.
		seekBar.setMax(audioService.getDuration());
		// Removing before posting keeps a single update chain even though this runs on every poll
		// while playing.
		seekBar.removeCallbacks(progressRunnable);
		seekBar.post(progressRunnable);
	}

	boolean isSeekable() {
		// Streams cannot seek, and a stopped player has no position.
		return audioService != null && (audioService.isPlaying() || audioService.isPaused())
				&& !audioService.getCurrentItem().getType().isStream();
	}

	private void send(String action, int index) {
		// The command travels as an intent to the player service, which runs it whether or not
		// this screen is bound. An index of -1 adds no track extra.
		Intent intent = new Intent(this, SoundboardService.class).setAction(P + "soundboard.action." + action);
		if (index >= 0) {
			intent.putExtra(AudioService.EXTRA_INDEX, index);
		}
		startService(intent);
		// Refreshes the controls right away instead of waiting up to 500 ms for the next poll.
		handler.post(controlsUpdater);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.playPause) {
			// Pauses only when playing; a paused, stopped or unbound player is sent PLAY.
			send(audioService != null && audioService.isPlaying() ? "PAUSE" : "PLAY", -1);
		} else if (id == R.id.stop) {
			send("STOP", -1);
		} else if (id == R.id.skip) {
			send("SKIP", -1);
		} else if (id == R.id.rewind) {
			send("REWIND", -1);
		}
	}

	@Override
	protected void onListItemClick(ListView list, View row, int position, long id) {
		// The list position is used directly as the track index, so the adapter's rows must follow
		// the playlist order.
		send("PLAY", position);
	}

	/** The controls as the player's state says, while the screen is in front. */
	void updateControls() {
		// Removed first so the re-post at the end leaves exactly one pending update.
		handler.removeCallbacks(controlsUpdater);
		PlaybackState state = audioService != null ? audioService.getState() : PlaybackState.Stopped;
		AudioItem item = audioService != null ? audioService.getCurrentItem() : AudioItem.empty();
		// isSameAs decides whether the track changed; a change of either state or item starts one
		// refresh.
		if (state != shownState || !item.isSameAs(shownItem)) {
			shownState = state;
			shownItem = item;
			refreshCache();
		}
		switch (PlayerSwitchMaps.PLAYBACK_STATE[state.ordinal()]) {
			case 1: // Preparing
				playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
				break;
			case 3: // Playing
				playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
				followProgress();
				// Metadata is fetched once per stream url, not on every poll.
				if (audioService.isStreaming() && !streamMetadataUrl.equals(audioService.getCurrentItem().getUrl())) {
					streamMetadataUrl = audioService.getCurrentItem().getUrl();
					new StreamMetadataTask(this, 10000).execute(streamMetadataUrl);
				}
				break;
			case 4: // Paused
				playPauseButton.setImageResource(android.R.drawable.ic_media_play);
				startBlinking(this);
				break;
			default: // Stopped
				playPauseButton.setImageResource(android.R.drawable.ic_media_play);
				seekBar.setProgress(0);
				setTimeLabel(this, "0:00");
				streamMetadataUrl = "";
				streamInfo.setVisibility(View.GONE);
				break;
		}
		// For example, with 5 tracks, repeat off, track 5 playing and queue mode not 2, atLast is
		// true and skip is disabled. With no playlist or an empty one, skip is disabled too.
		boolean tracks = playlist != null && playlist.size() > 0;
		boolean atLast = tracks && audioService != null
				&& audioService.getCurrentItem().isSameAs(playlist.get(playlist.size() - 1));
		switch (tracks ? PlayerSwitchMaps.REPEAT_MODE[playlist.getRepeatMode().ordinal()] : 0) {
			case 3: // ALL_TRACKS: skip goes round
				skipButton.setEnabled(true);
				break;
			default: // skipping on from the last track would end playback
				skipButton.setEnabled(tracks && (queueMode == 2 || !atLast));
				break;
		}
		((PlaylistAdapter) getListAdapter()).notifyDataSetChanged();
		// the service runs each command when it gets it, so the controls keep asking it
		handler.postDelayed(controlsUpdater, 500);
	}

	@Override
	public void onMetadata(String stationTitle, String stationName) {
		// For example, name "Radio" and title "Song" show "Radio: Song"; an empty name shows the
		// title alone.
		streamInfo.setText(stationName.length() > 0 ? stationName + ": " + stationTitle : stationTitle);
		// Hidden only when both strings are empty.
		streamInfo.setVisibility(stationTitle.length() + stationName.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void refreshCache() {
		// Starts a refresh only when none is running; a request made during one is dropped, not
		// queued.
		if (refreshTask == null || refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
			refreshTask = new CacheRefreshTask();
			// The screen is set before execute so the task can reach it.
			refreshTask.activity = this;
			refreshTask.execute();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		AudioItem item = playlist.get(position);
		menu.setHeaderTitle(item.getTitle());
		// Download items appear only for downloadable tracks while the cache service is bound.
		// onContextItemSelected handles ids 1 to 4.
		if (item.isDownloadable() && cacheService != null) {
			menu.add(0, 1, 0, R.string.menu_download);
			menu.add(0, 2, 0, R.string.menu_cancel_download);
			menu.add(0, 3, 0, R.string.menu_delete_download);
		}
		menu.add(0, 4, 0, R.string.menu_details);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AudioItem item = playlist.get(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
		switch (menuItem.getItemId()) {
			case 1:
				// The cache service keys each download by the track url.
				cacheService.download(item.getUrl(), false, false);
				return true;
			case 2:
				cacheService.cancelDownload(item.getUrl());
				return true;
			case 3:
				cacheService.deleteCachedFile(item.getUrl());
				return true;
			case 4:
				showDetails(item);
				return true;
			default:
				return super.onContextItemSelected(menuItem);
		}
	}

	/** A local track's tags, a stream's listener stats, or what the playlist says of the track. */
	private void showDetails(AudioItem item) {
		// A local track's url names an asset, which is opened for the tag reader.
		if (item.getType() == TrackType.LOCAL) {
			try {
				infoTask = new MetadataTask(new MetadataCallback(this, item));
				showDialog(3);
				setSupportProgressBarIndeterminateVisibility(true);
				infoTask.execute(new AssetFileDescriptor[] {getAssets().openFd(item.getUrl())});
			} catch (IOException e) {
				// Opening the asset failed before any task started, so the error goes through a
				// posted runnable instead.
				handler.post(new TrackInfoErrorRunnable(this));
			}
		} else if (item.getType().isStream()) {
			ListenerStatsTask task = new ListenerStatsTask(new TrackInfoCallback(this, item), this);
			infoTask = task;
			showDialog(3);
			setSupportProgressBarIndeterminateVisibility(true);
			task.execute(item.getUrl());
		} else {
			// Other tracks need no lookup. The runnable is posted, so it runs after the current
			// callback returns.
			handler.post(new ShowDetailsRunnable(this, item));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 2:
				// The view is kept in a field so fillDetails and the scroll restore can reach it.
				// A managed dialog is created once and then reused.
				detailsScroll = (ScrollView) getLayoutInflater().inflate(R.layout.audio30822_details, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.details_title)
						.setView(detailsScroll)
						.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
						.setOnCancelListener(new DismissCancelListener(this))
						.create();
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.details_progress));
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				// Cancelling the progress dialog goes to TaskCancelListener, which is given this
				// screen.
				progress.setOnCancelListener(new TaskCancelListener(this));
				return progress;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// onPrepareDialog runs on every showing, so the text is rebuilt each time. The scroll
			// is restored in a posted runnable, after layout.
			fillDetails();
			detailsScroll.post(new ScrollRunnable(this, detailsScroll));
		}
	}

	/** The details dialog's text, from the details fields. */
	private void fillDetails() {
		if (detailsScroll != null) {
			// The title comes first, then each non-empty field after a blank line. For example, a
			// title and a year give the title, a blank line, then the year.
			StringBuilder text = new StringBuilder(detailsTitle);
			for (String line : new String[] {detailsAlbum, detailsYear, detailsDuration, detailsStats, detailsDescription}) {
				if (line != null && line.length() > 0) {
					text.append("\n\n").append(line);
				}
			}
			((TextView) detailsScroll.findViewById(R.id.details)).setText(text);
		}
	}

	static String formatTime(int millis) {
		// Whole seconds, with minutes unpadded and seconds padded to two digits. For example,
		// 75500 ms is 75 s and gives 1:15, while 5000 gives 0:05.
		int seconds = millis / 1000;
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}

	static boolean hasCachedFile(Audio30822 activity, String cacheKey) {
		// Checks the file on disk rather than the cache record, and needs cacheService bound.
		return new File(activity.cacheService.getPath(cacheKey)).exists();
	}

	static void updateShownControls() {
		// Does nothing while no screen is started.
		if (shown != null) {
			shown.updateControls();
		}
	}

	static void clearInfoTask(Audio30822 activity) {
		activity.infoTask = null;
	}

	static int getQueueMode() {
		return queueMode;
	}

	static void refreshDetails(Audio30822 activity) {
		// Resets the scroll so refreshed details start at the top.
		activity.detailsScrollY = 0;
		activity.fillDetails();
	}

	static void hideProgress(Audio30822 activity) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
	}

	static void setTimeLabel(Audio30822 activity, String text) {
		activity.timeLabel.setText(text);
	}

	static void startBlinking(Audio30822 activity) {
		// Removing then posting keeps a single blink loop, even though Paused is seen on every
		// poll.
		activity.handler.removeCallbacks(activity.blinker);
		activity.handler.post(activity.blinker);
	}

	static void requestCacheRefresh(Audio30822 activity) {
		activity.refreshCache();
	}

	static void cancelCacheRefresh(Audio30822 activity) {
		// Does nothing if no refresh was ever started.
		if (activity.refreshTask != null) {
			activity.refreshTask.cancel(true);
		}
	}
}
