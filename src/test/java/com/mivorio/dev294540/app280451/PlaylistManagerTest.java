package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    static final String ACTION = "com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.action.";
    static final String BROADCAST = "com.mivorio.dev294540.app280451.Audio30822.PlaylistManager.broadcast.";
    static final String EXTRA = "com.mivorio.dev294540.app280451.PlaylistManager.extra.";

    final Application app = RuntimeEnvironment.getApplication();

    static Playlist template() {
        return new Playlist("Audio30822", "com.mivorio.dev294540.app280451.Audio30822", 0,
                PlayOrder.SHUFFLE, RepeatMode.ALL_TRACKS, true, Collections.<AudioItem>emptyList());
    }

    Intent expand(String filename) {
        return new Intent(ACTION + "EXPAND").putExtra(EXTRA + "PLAYLIST", template())
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio30822_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio30822_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio30822_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio30822_track_types)
                .putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Starts the service with the intent and waits for the broadcast it answers with. */
    Intent run(Intent intent, String answer) throws Exception {
        int seen = shadowOf(app).getBroadcastIntents().size();
        Robolectric.buildService(Audio30822_PlaylistManager.class, intent).create().startCommand(0, 1);
        return await(seen, answer);
    }

    /** Waits for a broadcast sent after the first seen ones. */
    Intent await(int seen, String answer) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (Intent sent : shadowOf(app).getBroadcastIntents().subList(seen, shadowOf(app).getBroadcastIntents().size())) {
                if (sent.getAction().equals(BROADCAST + answer)) {
                    return sent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + answer);
    }

    @Test
    public void expandBuildsTheArraysIntoAPlaylistThatSavesAndLoadsBackEqual() throws Exception {
        int seen = shadowOf(app).getBroadcastIntents().size();
        Playlist expanded = run(expand("playlist.dat"), "PLAYLIST_EXPANDED").getParcelableExtra(EXTRA + "PLAYLIST");
        String[] titles = app.getResources().getStringArray(R.array.Audio30822_titles);
        assertEquals(titles.length, expanded.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], expanded.get(i).getTitle());
        }
        assertEquals(TrackType.LOCAL, expanded.get(0).getType());
        assertTrue(expanded.get(1).isDownloadable());
        assertTrue(expanded.get(2).getType().isStream());
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, expanded.getShuffleMode());

        Parcel parcel = Parcel.obtain();
        expanded.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(expanded.isSameAs(Playlist.CREATOR.createFromParcel(parcel)));

        assertEquals("playlist.dat", await(seen, "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
        Intent loaded = run(new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "playlist.dat"), "PLAYLIST_LOADED");
        assertTrue(expanded.isSameAs((Playlist) loaded.getParcelableExtra(EXTRA + "PLAYLIST")));
        assertFalse(expanded.isSameAs(template()));
        assertTrue(expanded.canReplaceWith(template()));
        assertFalse(Audio30822_PlaylistManager.isSaving(app));
    }

    @Test
    public void loadReportsMissingStaleBrokenAndUnnamedFiles() throws Exception {
        Intent load = new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "none.dat");
        assertEquals("NOT_FOUND", run(load, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        run(new Intent(ACTION + "SAVE").putExtra(EXTRA + "PLAYLIST", template()).putExtra(EXTRA + "FILENAME", "old.dat"), "PLAYLIST_SAVED");
        Thread.sleep(20);
        load = new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "old.dat").putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L);
        assertEquals("STALE", run(load, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        FileOutputStream broken = app.openFileOutput("broken.dat", Context.MODE_PRIVATE);
        broken.write(new byte[] {1, 2, 3});
        broken.close();
        load = new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "broken.dat");
        assertEquals("ERROR_LOADING", run(load, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        load = new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "");
        assertEquals("ERROR_LOADING", run(load, "ERROR").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aCancelThatArrivesDuringALoadWins() throws Exception {
        run(new Intent(ACTION + "SAVE").putExtra(EXTRA + "PLAYLIST", template()).putExtra(EXTRA + "FILENAME", "p.dat"), "PLAYLIST_SAVED");
        Audio30822_PlaylistManager service = Robolectric.buildService(Audio30822_PlaylistManager.class).create().get();
        service.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
        service.onHandleIntent(new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", "p.dat"));
        Intent answer = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(BROADCAST + "ERROR", answer.getAction());
        assertEquals("CANCELLED_LOADING", answer.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void failuresBroadcastTheirStatusAndTheHelpersReadIt() throws Exception {
        assertEquals("ERROR_SAVING", run(new Intent(ACTION + "SAVE").putExtra(EXTRA + "FILENAME", "x.dat"), "ERROR")
                .getStringExtra(EXTRA + "STATUS"));
        assertEquals("ERROR_EXPANDING", run(new Intent(ACTION + "EXPAND"), "ERROR").getStringExtra(EXTRA + "STATUS"));
        assertFalse(Audio30822_PlaylistManager.isLoading(app));
        assertFalse(Audio30822_PlaylistManager.isSaving(app));

        app.getSharedPreferences("com.mivorio.dev294540.app280451.Audio30822.PlaylistManager", Context.MODE_PRIVATE)
                .edit().putString("STATUS", "EXPANDING").commit();
        assertTrue(Audio30822_PlaylistManager.isLoading(app));
        assertTrue(Audio30822_PlaylistManager.isExpanding(app));
        assertTrue(Audio30822_PlaylistManager.isSaving(app));
    }
}
