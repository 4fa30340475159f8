/*
 * Runs playlist work off the main thread as an IntentService: LOAD reads a saved playlist from a
 * private file and checks its age, EXPAND builds a full playlist from string-array resources and
 * can then save it, and SAVE writes a playlist to a private file. Each outcome is sent as a
 * broadcast, and every status change is also written to SharedPreferences so the static helpers
 * can read it from other components. A CANCEL intent is acted on in onStartCommand() on the main
 * thread. It sets the shared volatile flag and marks the serializer and builder fields, which the
 * worker thread checks after each long step.
 */
package com.mivorio.dev294540.app280451;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio30822_PlaylistManager extends IntentService {

    /**
     * Hold the most recent serializer and builder created by the worker thread, so a CANCEL or
     * onDestroy() on the main thread can reach the one in use.
     */
    private volatile PlaylistSerializer serializer;
    private volatile ResourcePlaylistBuilder builder;
    private volatile ErrorType status = ErrorType.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
     * a service on a separate handler thread.
     */
    public Audio30822_PlaylistManager() {
        // The name is passed to IntentService, which uses it for the worker thread that runs
        // onHandleIntent().
        super("Audio30822_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(ErrorType.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILENAME");
                // The default age limit is 86400000 ms, which is 24 × 60 × 60 × 1000, or one day.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after the load and wins even over a playlist that
                    // loaded, so a cancelled load reports CANCELLED_LOADING rather than
                    // PLAYLIST_LOADED.
                    if (cancelled || (this.serializer != null && this.serializer.isCancelled()) || (this.builder != null && this.builder.isCancelled())) {
                        setStatus(ErrorType.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(ErrorType.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(ErrorType.EXPANDING);
                Playlist playlist = intent
                        .getParcelableExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    String playlistID = playlist.getId();
                    // A missing extra leaves 0, which is never a valid resource ID, so
                    // Resources.getStringArray() throws NotFoundException for it.
                    final int filesId = intent.getIntExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off here. A null filename with the flag set
                    // still reaches savePlaylist() and ends in an ERROR_SAVING broadcast.
                    final boolean saveAfterExpanding = "".equals(filename) ? false :
                            intent.getBooleanExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(ErrorType.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.builder = new ResourcePlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (this.builder != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);

                                // The builder copies the options, shuffle mode, repeat mode and
                                // auto-advance flag of the incoming playlist. It then receives the
                                // four resource arrays together in one addTracks() call before
                                // build().
                                expandedPlaylist = this.builder.withOptions(playlist.getOptions())
                                        .with(playlist.getShuffleMode())
                                        .with(playlist.getRepeatMode())
                                        .with(playlist.getAutoAdvance())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancelled builder takes precedence over a result, so a playlist built just
                    // before a cancel is discarded.
                    if (this.builder != null && this.builder.isCancelled()) {
                        setStatus(ErrorType.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(ErrorType.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        // The save runs after the EXPANDED broadcast, so receivers see the
                        // expansion first and then PLAYLIST_SAVED or an ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(ErrorType.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(ErrorType.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(ErrorType.SAVING);
                final Playlist playlist = intent
                        .getParcelableExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.PLAYLIST");
                final String filename = intent.getStringExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILENAME");
                // No checks are made here; savePlaylist() itself turns a null playlist or a null
                // or empty filename into an ERROR_SAVING broadcast.
                savePlaylist(playlist, filename);

            } else if ("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    // The state is written directly to the serializer the worker last created,
                    // whether that one is loading or saving.
                    serializer.state = SerializerStatus.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf() asks the service to stop, which leads to onDestroy() below.
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super, so it is also queued and reaches
        // onHandleIntent(), where it is ignored.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A serializer is not marked cancelled while the status is SAVING, so tearing the service
        // down does not mark an in-progress write as cancelled. Pending or running loads and
        // builds are cancelled.
        if (status != ErrorType.SAVING && serializer != null && (serializer.state == SerializerStatus.PENDING ||
                serializer.state == SerializerStatus.RUNNING)) {
            serializer.state = SerializerStatus.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns null on every failure, and the status it leaves tells the outcome. If the serializer
     * ends cancelled or in ERROR, no status is set here, so LOADING remains and onHandleIntent()
     * either reports a cancel or broadcasts NOT_LOADED with STATUS LOADING.
     */
    private Playlist loadSavedPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The time is taken before the load, so a slow read is not counted in the age. For
                // example, with the default one-day limit, a file saved 90000000 ms earlier gives
                // an age above 86400000, which means STALE and no playlist. A limit of 0 or less
                // turns the age check off.
                final long then = System.currentTimeMillis();
                serializer.load(this, filename);
                if (!serializer.isCancelled() && (serializer.state != SerializerStatus.ERROR)) {
                    final long age = then - serializer.savedTime;
                    // A negative age means the saved time lies in the future.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(ErrorType.STALE);
                    } else {
                        playlist = new Playlist(serializer, this);
                        setStatus(ErrorType.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to report NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(ErrorType.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(ErrorType.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the write and falls through to the
     * ERROR_SAVING broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(ErrorType.SAVING);
            // Storing the writer in the field lets a CANCEL or onDestroy() reach it while it runs.
            this.serializer = new PlaylistSerializer(playlist);
            try {
                writePlaylist(serializer, filename);
                // Returning here skips the error broadcast, because writePlaylist() has already
                // broadcast PLAYLIST_SAVED.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ErrorType.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void writePlaylist(final PlaylistSerializer serializer, final String filename) throws IOException {
        if (serializer != null) {
            serializer.state = SerializerStatus.RUNNING;
            DataOutputStream dos = null;
            try {
                // With MODE_PRIVATE, openFileOutput() creates or overwrites the named file in the
                // app's private files directory.
                dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                serializer.writeTo(dos);
                serializer.state = SerializerStatus.DONE;
            } catch (IOException e) {
                serializer.state = SerializerStatus.ERROR;
                // The exception is rethrown so that savePlaylist() sets ERROR_SAVING and
                // broadcasts an error, after the finally block has closed the stream.
                throw e;
            } finally {
                // flush() and close() can throw too, and that exception propagates to
                // savePlaylist() as a save error; the file is closed either way. SAVED is
                // broadcast only after the stream has closed cleanly.
                if (dos != null) {
                    try {
                        dos.flush();
                    } finally {
                        dos.close();
                    }
                }
            }
            setStatus(ErrorType.SAVED);
            broadcastSaved(filename);
        }
    }

    private void broadcastLoaded(final Playlist playlist, final String filename) {
        // A null playlist sends nothing, and the caller passes only a non-null one.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent
                    .addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS names why nothing was loaded, for example STALE, NOT_FOUND or ERROR_LOADING, or
        // LOADING when the serializer ended in ERROR.
        intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.STATUS", status.name());
        // Null values are left out rather than written as null extras, so receivers should check
        // whether the extra is present.
        if (filename != null) {
            intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.PLAYLIST", playlist);
            // The ID is also sent as its own extra, so receivers can match the result without
            // unparcelling the playlist.
            intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    private void setStatus(final ErrorType status) {
        this.status = status;
        // commit() writes synchronously on the worker thread, so a readStatus() call made after
        // setStatus() returns sees the new value. The stored value outlives the service, so the
        // static helpers report the last status written, not whether the service is running.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final ErrorType status = readStatus(contextWrapper);
        return (status == ErrorType.LOADING || status == ErrorType.EXPANDING);

    }
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final ErrorType status = readStatus(contextWrapper);
        return (status == ErrorType.EXPANDING);

    }
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final ErrorType status = readStatus(contextWrapper);
        // EXPANDING counts as saving too.
        return (status == ErrorType.SAVING || status == ErrorType.EXPANDING);

    }
    private static ErrorType readStatus(final ContextWrapper contextWrapper) {
        ErrorType status = ErrorType.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // The stored string always comes from status.name() in setStatus(), so valueOf()
                // round-trips it. A name that is not an ErrorType constant would make valueOf()
                // throw IllegalArgumentException.
                status = ErrorType.valueOf(prefs.getString("STATUS", ErrorType.UNKNOWN.name()));
            }
        }
        return status;
    }
}
