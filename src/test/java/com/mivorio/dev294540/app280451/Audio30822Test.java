/*
 * Drives the Audio30822 screen against real SoundboardService and AudioCacheService instances
 * whose binders setUp registers, with ShadowMediaPlayer reporting every source as 5000 ms long and
 * a LocalServer holding a 3000-byte chime. The shadow application only records started services,
 * so deliver() passes each recorded intent to its service by hand. tap, idleFor and waitFor then
 * move the main looper's clock or poll until background results arrive. savePlaylist writes the
 * playlist file ahead of start() when a test needs tracks of its own.
 */
package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class Audio30822Test {
    final Application app = RuntimeEnvironment.getApplication();
    SoundboardService sound;
    AudioCacheService cache;
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo(5000, 0) means a 5000 ms duration and no preparation delay, which is
                // why the seek bar's maximum is 5000.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LocalServer().serve("/chime.wav", "audio/wav", new byte[3000], null);
        sound = Robolectric.buildService(SoundboardService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Registering each binder makes the screen's bindService connect to these instances, which
        // the tests then query directly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SoundboardService.class),
                new ComponentName(app, SoundboardService.class), sound.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Plays Android's part for the services the screen starts: each intent reaches its service. */
    void deliver() throws Exception {
        // onHandleIntent is protected; making it accessible lets deliver run an IntentService's
        // work synchronously on the test thread rather than on its worker thread.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // All 50 rounds always run. Each round idles the main looper and then handles one recorded
        // intent or, if there is none, sleeps 20 ms, so an idle deliver lasts about a second and
        // still catches intents posted late.
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(20);
                continue;
            }
            String name = started.getComponent().getClassName();
            if (name.equals(SoundboardService.class.getName())) {
                if (started.getAction() != null) { // Robolectric lists a binding too
                    sound.onStartCommand(started, 0, 1);
                }
            } else if (name.equals(AudioCacheService.class.getName())) {
                if (started.getAction() != null) {
                    cache.onStartCommand(started, 0, 1);
                }
            } else {
                // Any other started service must extend IntentService, since the reflective
                // onHandleIntent call throws IllegalArgumentException on other classes; each
                // intent gets a freshly created instance.
                handle.invoke(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started)
                        .create().get(), started);
            }
        }
    }

    /** Saves the playlist the screen will load, as an earlier run of it would have. */
    void savePlaylist(AudioItem... items) {
        // Sequential order, no repeat and auto-advance on, saved under the screen's own id and
        // class name and its PLAYLIST_FILE.
        Playlist playlist = new Playlist("Audio30822", Audio30822.class.getName(), 0, PlayOrder.SEQUENTIAL,
                RepeatMode.OFF, true, Arrays.asList(items));
        // An anonymous subclass may call the protected attachBaseContext; its instance initializer
        // handles the SAVE intent synchronously during construction, and the object is then
        // dropped.
        new Audio30822_PlaylistManager() {
            {
                attachBaseContext(app);
                onHandleIntent(new Intent(PlaylistManagerTest.ACTION + "SAVE")
                        .putExtra(PlaylistManagerTest.EXTRA + "PLAYLIST", playlist)
                        .putExtra(PlaylistManagerTest.EXTRA + "FILENAME", Audio30822.PLAYLIST_FILE));
            }
        };
    }

    Audio30822 start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Audio30822.class);
        assertEquals(Audio30822.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Audio30822 screen = Robolectric.buildActivity(Audio30822.class, launcher).setup().get();
        // Hands the intents the screen started during setup to their services before the test
        // looks at the screen.
        deliver();
        return screen;
    }

    static String row(Audio30822 screen, int position, int id) {
        // getChildAt counts visible children, so the index equals the adapter position only while
        // the first row is at the top.
        return ((TextView) ((ListView) screen.findViewById(android.R.id.list)).getChildAt(position).findViewById(id)).getText().toString();
    }

    static void pick(Audio30822 screen, int position, String title) {
        GalleryGridTest.longPressAndPick((ListView) screen.findViewById(android.R.id.list), position, title);
    }

    /** Taps a row and lets the player and the controls take it up. */
    void tap(Audio30822 screen, int position) throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        deliver();
        // Advances the main looper by 600 ms so that delayed messages posted after the tap run
        // before the test checks.
        idleFor(600);
    }

    static void idleFor(long millis) {
        // idleMainLooper runs only messages already due; this instead moves the paused looper's
        // clock forward and runs everything due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int icon(Audio30822 screen) {
        // getCreatedFromResId gives the resource id the play/pause drawable was loaded from, which
        // can be compared with the android.R.drawable ids.
        return shadowOf(((ImageButton) screen.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLauncherScreenBuildsItsPlaylistFromTheArraysAndListsIt() throws Exception {
        Audio30822 screen = start();
        String[] titles = app.getResources().getStringArray(R.array.Audio30822_titles);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(screen, i, R.id.title));
        }
        assertTrue(app.getFileStreamPath(Audio30822.PLAYLIST_FILE).exists());
        assertTrue(sound.getPlaylist().isSameAs(screen.playlist));
    }

    @Test
    public void aTapPlaysAndTheControlsSeekBarAndLabelFollow() throws Exception {
        Audio30822 screen = start();
        tap(screen, 0);
        assertTrue(sound.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon(screen));
        // Added to the 600 ms spent in tap, 2100 ms more puts playback past 2000 ms.
        idleFor(2100);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekBar);
        assertEquals(5000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 2000);
        TextView label = (TextView) screen.findViewById(R.id.timeLabel);
        // Valid only under ten seconds: a progress of 2700 gives "0:0" + 2 = "0:02", and the 5000
        // ms duration keeps it in range.
        assertEquals("0:0" + seekBar.getProgress() / 1000, label.getText().toString());
        assertEquals("PLAYING", row(screen, 0, R.id.state));

        // Calling the listener with fromUser true acts as a drag to 3500 ms; 3500 / 1000 = 3 gives
        // the "0:03" label.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3500, true);
        ShadowLooper.idleMainLooper();
        assertEquals(3500, sound.getPosition());
        assertEquals("0:03", label.getText().toString());

        screen.findViewById(R.id.playPause).performClick();
        deliver();
        idleFor(600);
        assertTrue(sound.isPaused());
        assertEquals(android.R.drawable.ic_media_play, icon(screen));
        boolean blinked = false;
        // Four 500 ms steps sample the label while paused, and only one of them needs to find it
        // INVISIBLE.
        for (int i = 0; i < 4; i++) {
            idleFor(500);
            blinked |= label.getVisibility() == View.INVISIBLE;
        }
        assertTrue(blinked);

        screen.findViewById(R.id.skip).performClick();
        deliver();
        idleFor(600);
        assertEquals("Chime", sound.getCurrentItem().getTitle());
        screen.findViewById(R.id.stop).performClick();
        deliver();
        idleFor(600);
        assertEquals(PlaybackState.Stopped, sound.getState());
        assertEquals("0:00", label.getText().toString());
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void theRowsMarkTheTrackThatPlaysAfterASkipAndNoneAfterStop() throws Exception {
        Audio30822 screen = start();
        tap(screen, 0);
        assertEquals("PLAYING", row(screen, 0, R.id.state));
        screen.findViewById(R.id.skip).performClick();
        deliver();
        idleFor(1500);
        assertEquals("PLAYING", row(screen, 1, R.id.state));
        assertEquals("STOPPED", row(screen, 0, R.id.state));
        screen.findViewById(R.id.stop).performClick();
        deliver();
        idleFor(1500);
        assertEquals("STOPPED", row(screen, 1, R.id.state));
    }

    @Test
    public void skipIsOffOnTheLastTrackWhenNothingRepeats() throws Exception {
        Audio30822 screen = start();
        // With repeat OFF, skip is disabled on position 2, the last row, and enabled again on
        // position 1.
        tap(screen, 2);
        assertFalse(screen.findViewById(R.id.skip).isEnabled());
        tap(screen, 1);
        assertTrue(screen.findViewById(R.id.skip).isEnabled());
    }

    @Test
    public void aDownloadableTrackDownloadsThroughTheCacheAndItsRowShowsIt() throws Exception {
        // Row 0 is a local asset and row 1 a download from the local server.
        savePlaylist(new AudioItem("Audio30822/tone.wav", "Tone", "", TrackType.LOCAL),
                new AudioItem(server.url("/chime.wav"), "Chime", "", TrackType.DOWNLOAD));
        Audio30822 screen = start();
        assertEquals("Chime", row(screen, 1, R.id.title));
        pick(screen, 1, "Download");
        deliver();
        // The download may complete after deliver returns, so the row is polled rather than read
        // once.
        waitFor(() -> "DOWNLOADED".equals(row(screen, 1, R.id.state)));
        assertTrue(cache.isCached(server.url("/chime.wav")));

        pick(screen, 1, "Delete download");
        waitFor(() -> !cache.isCached(server.url("/chime.wav")));
        assertEquals("READY", row(screen, 1, R.id.state));
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Up to 200 polls, 10 ms apart with the main looper idled after each, take about two
        // seconds. A condition that is already true returns at once, and the final assert reports
        // a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Asks for a row's details and returns what the details dialog shows. */
    static String details(final Audio30822 screen, int position) throws Exception {
        // Cleared first so that a true left by an earlier dialog cannot satisfy waitFor.
        screen.detailsShowing = false;
        pick(screen, position, "Details");
        waitFor(() -> screen.detailsShowing);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.details)).getText().toString();
        // Pressing the positive button closes the dialog, which must clear detailsShowing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.detailsShowing);
        return text;
    }

    @Test
    public void aLocalTracksDetailsShowItsTags() throws Exception {
        // The asset's start offset within the app package, which tells this asset apart from the
        // others.
        long offset = app.getAssets().openFd("Audio30822/tone.wav").getStartOffset();
        // Keys file-descriptor sources as "asset@" + offset, matching the keys under which the
        // album and year tags are registered below, so the retriever finds them when the asset is
        // opened by descriptor.
        DataSource.setFileDescriptorTransform((fd, start) -> "asset@" + start);
        try {
            ShadowMediaMetadataRetriever.addMetadata("asset@" + offset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
            ShadowMediaMetadataRetriever.addMetadata("asset@" + offset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
            Audio30822 screen = start();
            String text = details(screen, 0);
            // Title, album and year come first, each followed by a blank line, and the track's
            // description closes the text.
            assertTrue(text, text.startsWith("Tone\n\nTones\n\n2020\n\n"));
            assertTrue(text.endsWith(screen.playlist.get(0).getDescription()));
            assertEquals("Chime\n\n" + screen.playlist.get(1).getDescription(), details(screen, 1));
        } finally {
            DataSource.reset();
        }
    }

    @Test
    public void streamDetailsShowTheServersStatsAndOtherTracksTheirDescription() throws Exception {
        // Four servers cover the cases: stats in an HTML page, zeros, a page with no stats, and a
        // server stopped at once so that connecting to it fails.
        LocalServer online = new LocalServer().serve("/7.html", "text/html",
                "<html><body>5,1,9,100,3,128,Artist - Song, Live</body></html>".getBytes(), null);
        LocalServer offline = new LocalServer().serve("/7.html", "text/html", "0,0,9,100,0,128,".getBytes(), null);
        LocalServer none = new LocalServer().serve("/7.html", "text/html", "<html></html>".getBytes(), null);
        LocalServer gone = new LocalServer();
        gone.stop();
        savePlaylist(new AudioItem(online.url("/live"), "Radio", "On air.", TrackType.STREAM),
                new AudioItem(offline.url("/live"), "Quiet", "", TrackType.STREAM),
                new AudioItem(none.url("/live"), "Plain", "", TrackType.STREAM),
                new AudioItem(gone.url("/live"), "Gone", "", TrackType.STREAM));
        Audio30822 screen = start();
        // The stats lines are joined with the platform line separator, the other parts with "\n".
        String n = System.getProperty("line.separator");
        // From "5,1,9,100,3,128,Artist - Song, Live" the expected text takes current 5, peak 9,
        // max 100, unique 3 and bitrate 128, with everything after the sixth comma, commas
        // included, as the song.
        assertEquals("Radio" + n + n + "Artist - Song, Live\n\nStatus: online" + n + "Current Listeners: 5 (3 unique)" + n
                + "Peak Listeners: 9" + n + "Max Listeners: 100" + n + "Bitrate: 128\n\nOn air.", details(screen, 0));
        assertTrue(details(screen, 1).contains("Status: offline"));
        assertEquals("Plain", details(screen, 2));

        pick(screen, 3, "Details");
        waitFor(() -> "Unable to get track info for that item.".equals(ShadowToast.getTextOfLatestToast()));
        online.stop();
        offline.stop();
        none.stop();
    }

    @Test
    public void cancellingTheProgressDialogStopsTheLookup() throws Exception {
        // The latch is handed to the server and released only after the dialog is cancelled, so
        // the lookup is still in flight when cancel runs.
        CountDownLatch gate = new CountDownLatch(1);
        LocalServer slow = new LocalServer().serve("/7.html", "text/html", "5,1,9,100,3,128,Song".getBytes(), gate);
        savePlaylist(new AudioItem(slow.url("/live"), "Radio", "", TrackType.STREAM));
        Audio30822 screen = start();
        pick(screen, 0, "Details");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        ShadowLooper.idleMainLooper();
        assertNull(screen.infoTask);
        gate.countDown();
        // After the reply is let through, 300 ms pass; the late result must neither open the
        // details nor show another dialog.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.detailsShowing);
        assertSame(progress, ShadowDialog.getLatestDialog());
        slow.stop();
    }

    @Test
    public void aPlayingStreamShowsItsTitleAndStation() throws Exception {
        // a raw socket, since the JDK's HTTP server would capitalise the lower-case ICY headers
        final ServerSocket radio = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket client = radio.accept()) {
                // The request is read once and not parsed, so any request gets the same reply.
                client.getInputStream().read(new byte[4096]);
                OutputStream out = client.getOutputStream();
                // icy-metaint 16 puts a metadata block after every 16 bytes of audio, and icy-name
                // supplies the station name.
                out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Test FM\r\nicy-metaint: 16\r\n\r\n".getBytes());
                // 16 audio bytes, a length byte, 32 bytes of metadata and 64 more audio bytes; the
                // length byte counts 16-byte blocks, so the 2 at index 16 means 32.
                byte[] body = new byte[16 + 1 + 32 + 64];
                body[16] = 2;
                byte[] meta = "StreamTitle='Song A, Live 1999';".getBytes(); // fills the 32 bytes
                System.arraycopy(meta, 0, body, 17, meta.length);
                out.write(body);
            } catch (IOException e) {
                // the test fails on its own
            }
        }).start();
        savePlaylist(new AudioItem("http://127.0.0.1:" + radio.getLocalPort() + "/live", "Radio", "", TrackType.STREAM));
        final Audio30822 screen = start();
        tap(screen, 0);
        assertTrue(sound.isStreaming());
        final TextView info = (TextView) screen.findViewById(R.id.streamInfo);
        waitFor(() -> info.getVisibility() == View.VISIBLE);
        // The station name from icy-name, a colon, then the StreamTitle value with its comma kept.
        assertEquals("Test FM: Song A, Live 1999", info.getText().toString());
        radio.close();
    }
}
