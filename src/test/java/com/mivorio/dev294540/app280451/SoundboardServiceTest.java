package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    static final String ACTION = "com.mivorio.dev294540.app280451.soundboard.action.";
    SoundboardService service;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        StartupHelper.appContext = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SoundboardService.class).create().get();
    }

    static Playlist playlist(RepeatMode repeat, boolean autoAdvance) {
        return new Playlist("test", "Audio30822", 0, PlayOrder.SEQUENTIAL, repeat, autoAdvance, Arrays.asList(
                new AudioItem("Audio30822/tone.wav", "Tone", "", TrackType.LOCAL),
                new AudioItem("http://127.0.0.1:9/chime.wav", "Chime", "", TrackType.DOWNLOAD),
                new AudioItem("http://127.0.0.1:9/live", "Live", "", TrackType.STREAM)));
    }

    void send(String action, int index) {
        service.onStartCommand(new Intent(ACTION + action).putExtra(AudioService.EXTRA_INDEX, index), 0, 1);
        ShadowLooper.idleMainLooper();
    }

    void playFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String notification() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString();
    }

    @Test
    public void playPreparesPlaysAndNotifiesThenPauseResumeRewindAndStop() {
        service.setPlaylist(playlist(RepeatMode.OFF, false));
        service.onStartCommand(new Intent(ACTION + "PLAY").putExtra(AudioService.EXTRA_INDEX, 0), 0, 1);
        assertEquals(PlaybackState.Preparing, service.getState());
        ShadowLooper.idleMainLooper();
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
        assertEquals("Tone (playing)", notification());
        playFor(1500);
        assertTrue(service.getPosition() >= 1000);

        send("PAUSE", 0);
        assertTrue(service.isPaused());
        send("PLAY", 0);
        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() >= 1000);
        send("PLAY", 0);
        assertEquals(0, service.getPosition());
        playFor(1000);
        send("REWIND", 0);
        assertEquals(0, service.getPosition());

        send("STOP", 0);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(-1, service.getPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void skipFollowsTheQueueAndTheRepeatMode() {
        service.setPlaylist(playlist(RepeatMode.OFF, false));
        send("PLAY", 1);
        send("SKIP", 0);
        assertEquals("Live", service.getCurrentItem().getTitle());
        assertTrue(service.isStreaming());
        send("SKIP", 0);
        assertEquals(PlaybackState.Stopped, service.getState());

        service.setPlaylist(playlist(RepeatMode.ALL_TRACKS, false));
        send("PLAY", 2);
        send("SKIP", 0);
        assertEquals("Tone", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void anEndedTrackRepeatsAdvancesOrStops() {
        service.setPlaylist(playlist(RepeatMode.ONE_TRACK, true));
        send("PLAY", 0);
        playFor(6000);
        assertEquals("Tone", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());

        service.setPlaylist(playlist(RepeatMode.OFF, true));
        send("PLAY", 0);
        playFor(5500);
        assertEquals("Chime", service.getCurrentItem().getTitle());

        service.setPlaylist(playlist(RepeatMode.OFF, false));
        send("PLAY", 0);
        playFor(5500);
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void urlPlaysTheGivenStreamWhichCannotRewind() {
        service.onStartCommand(new Intent(ACTION + "URL", Uri.parse("http://127.0.0.1:9/radio")), 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:9/radio", service.getCurrentItem().getUrl());
        assertTrue(service.isStreaming());
        playFor(1000);
        send("REWIND", 0);
        assertTrue(service.getPosition() >= 1000);
    }

    @Test
    public void anEmptyPlaylistOrAMediaErrorLeavesItStopped() {
        send("PLAY", 0);
        assertEquals(PlaybackState.Stopped, service.getState());
        service.setPlaylist(new Playlist("none", "Audio30822", 0, PlayOrder.SEQUENTIAL, RepeatMode.OFF, false,
                Arrays.<AudioItem>asList()));
        send("SKIP", 0);
        assertEquals(PlaybackState.Stopped, service.getState());

        service.setPlaylist(playlist(RepeatMode.OFF, false));
        send("PLAY", 0);
        shadowOf(service.controller.player).invokeErrorListener(1, -1004);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertNull(service.controller);
    }
}
