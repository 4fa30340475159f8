/*
 * Runs the audio cache service end to end under Robolectric, against a LocalServer on the loopback
 * address. Most tests build an AudioCacheService and give it start commands or direct calls.
 * runStartedServices then stands in for the platform and runs the FileDownloader intent services
 * that were started. Results are read from the service's state, cache and path queries, from files
 * on disk and from the broadcasts the application recorded. Tests that must cancel a download
 * while it runs drive the downloader by hand on a worker thread, holding the server's answer back
 * with a latch.
 */
package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Package name with a trailing dot; every action, broadcast and extra name below is built by
     * appending to it, so it must match the application's package.
     */
    static final String P = "com.mivorio.dev294540.app280451.";
    /**
     * Twenty thousand zero bytes used as the audio body; it is only compared byte for byte, and
     * its length is what makes a 1000-byte answer short.
     */
    static final byte[] TONE = new byte[20000];

    /**
     * Robolectric's application for the current test; its shadow records the services started and
     * the broadcasts sent.
     */
    final Application app = RuntimeEnvironment.getApplication();
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Points the static context at this test's application before any service is built.
        StartupHelper.appContext = app;
        // No gate is given, so each body is sent whole without waiting; /page answers with an HTML
        // content type so the download has something to refuse.
        server = new LocalServer().serve("/a.wav", "audio/wav", TONE, null).serve("/b.wav", "audio/wav", TONE, null)
                .serve("/page", "text/html; charset=utf-8", "<html></html>".getBytes(), null);
    }

    @After
    public void tearDown() {
        // Stops the server with no delay for open exchanges.
        server.stop();
    }

    /** Plays Android's part: runs the intent services the code started, here and now. */
    static void runStartedServices(Application app) throws Exception {
        // onHandleIntent is protected in IntentService, so it is looked up once by reflection and
        // made accessible; invoking it through the base class still reaches each subclass
        // override.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Drains the shadow's queue of started services in order; a handler that starts another
        // service adds to the same queue, so that service also runs before the loop ends.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class), started).create().get();
            // Only intent services have a handler to run; other services are created and left as
            // they are.
            if (service instanceof IntentService) {
                handle.invoke(service, started);
            }
            // Runs whatever the handler posted to the main looper before the next service is
            // taken.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * For example, action("DOWNLOAD", u) gives the action P + "AudioCache.action.DOWNLOAD" with u
     * in the FROM_URI extra.
     */
    static Intent action(String name, String uri) {
        return new Intent(P + "AudioCache.action." + name).putExtra(P + "extra.FROM_URI", uri);
    }

    /**
     * Each match becomes the rest of the action after prefix, a space, then the STATUS extra (the
     * word null if absent). With a full action name as prefix the rest is empty, so a change to
     * QUEUED reads " QUEUED".
     */
    List<String> broadcasts(String prefix) {
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().startsWith(prefix)) {
                actions.add(sent.getAction().substring(prefix.length()) + " " + sent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return actions;
    }

    @Test
    public void downloadsFillTheCacheAndACachedUrlIsNotFetchedAgainUntilDeleted() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // Two requests with distinct start ids; the downloads themselves run in runStartedServices
        // below.
        service.onStartCommand(action("DOWNLOAD", server.url("/a.wav")), 0, 1);
        service.onStartCommand(action("DOWNLOAD", server.url("/b.wav")), 0, 2);
        runStartedServices(app);

        for (String path : new String[] {"/a.wav", "/b.wav"}) {
            String url = server.url(path);
            assertEquals(CacheState.DOWNLOADED, service.getState(url));
            assertTrue(service.isCached(url));
            assertArrayEquals(TONE, Files.readAllBytes(new File(service.getPath(url)).toPath()));
        }
        // One DOWNLOADED broadcast per URL, and the status changes must include the queued step.
        assertEquals(2, broadcasts(P + "AudioCache.broadcast.DOWNLOADED").size());
        assertTrue(broadcasts(P + "AudioCache.broadcast.STATUS_CHANGE").contains(" QUEUED"));

        // A third request for a URL already cached must start no downloader and answer
        // ALREADY_IN_CACHE instead.
        service.onStartCommand(action("DOWNLOAD", server.url("/a.wav")), 0, 3);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, broadcasts(P + "AudioCache.broadcast.ALREADY_IN_CACHE").size());

        // The path is captured before the delete so the file can be checked afterwards.
        File file = new File(service.getPath(server.url("/a.wav")));
        service.onStartCommand(action("DELETE", server.url("/a.wav")), 0, 4);
        // Polls up to 100 times, 10 ms apart (about a second), for the DELETED broadcast, idling
        // the main looper each round so work posted there runs.
        for (int i = 0; i < 100 && broadcasts(P + "AudioCache.broadcast.DELETED").isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(file.exists());
        assertFalse(service.isCached(server.url("/a.wav")));
        // After deletion the URL reads READY and is no longer cached.
        assertEquals(CacheState.READY, service.getState(server.url("/a.wav")));
    }

    @Test
    public void anHtmlAnswerIsRefusedAndNoNetworkMeansNoDownload() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // The server answers /page with HTML, so the download must end in ERROR with nothing
        // cached and one ERROR broadcast.
        service.onStartCommand(action("DOWNLOAD", server.url("/page")), 0, 1);
        runStartedServices(app);
        assertEquals(CacheState.ERROR, service.getState(server.url("/page")));
        assertFalse(service.isCached(server.url("/page")));
        assertEquals(1, broadcasts(P + "AudioCache.broadcast.ERROR").size());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline; download must then return false and
        // start no downloader.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(service.download(server.url("/a.wav"), false, false));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aCancelledDownloadEndsCancelledWithNoFile() throws Exception {
        // Holds the server after the first byte, so the download is surely under way when the
        // cancel arrives.
        final CountDownLatch gate = new CountDownLatch(1);
        final String url = server.serve("/slow.wav", "audio/wav", TONE, gate).url("/slow.wav");
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // Only the start intent for FileDownloader comes out of this; it is taken from the shadow
        // and run by hand below.
        service.download(url, false, false);
        final Intent start = shadowOf(app).getNextStartedService();
        final FileDownloader downloader = Robolectric.buildService(FileDownloader.class, start).create().get();
        // onHandleIntent blocks on the gated answer, so it runs on its own thread while the test
        // thread cancels.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                downloader.onHandleIntent(start);
            }
        });
        worker.start();
        // Waits up to two seconds (200 rounds of 10 ms) for DOWNLOADING, idling the main looper so
        // posted state updates apply.
        for (int i = 0; i < 200 && service.getState(url) != CacheState.DOWNLOADING; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The cancel starts a further downloader intent, which goes to the busy downloader through
        // onStartCommand with start id 2 rather than being run as a new handler.
        service.cancelDownload(url);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Opening the gate lets the server send the rest so the handler can return; join waits at
        // most five seconds.
        gate.countDown();
        worker.join(5000);
        ShadowLooper.idleMainLooper();
        assertEquals(CacheState.CANCELLED, service.getState(url));
        assertFalse(new File(service.getPath(url)).exists());
    }

    @Test
    public void aQueuedDownloadCancelledBeforeItStartsIsNotFetched() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The first download stalls on the gate, so the second stays queued behind it.
        String first = server.serve("/slow.wav", "audio/wav", TONE, gate).url("/slow.wav");
        String queued = server.url("/b.wav");
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.download(first, false, false);
        service.download(queued, false, false);
        service.cancelDownload(queued);
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        int id = 0;
        // Every pending start intent, including any the cancel started, goes to one downloader
        // instance with rising start ids, the way a single running service receives them.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            downloader.onStartCommand(started, 0, ++id);
        }
        gate.countDown();
        // Polls for up to two seconds while the queued URL still reads QUEUED.
        for (int i = 0; i < 200 && service.getState(queued) == CacheState.QUEUED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The queued URL ends CANCELLED with no file, while the first one still completes.
        assertEquals(CacheState.CANCELLED, service.getState(queued));
        assertFalse(new File(service.getPath(queued)).exists());
        assertEquals(CacheState.DOWNLOADED, service.getState(first));
    }

    @Test
    public void aDirectoryTargetTakesItsFileNameFromTheAddress() throws Exception {
        File dir = new File(app.getCacheDir(), "music");
        dir.mkdirs();
        Intent start = new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", server.url("/a.wav"))
                .putExtra(P + "extra.TO_PATH", dir.getPath());
        // Runs the downloader directly with a directory as TO_PATH and no cache service; the file
        // must take the URL's last segment, a.wav, as its name.
        Robolectric.buildService(FileDownloader.class, start).create().get().onHandleIntent(start);
        assertArrayEquals(TONE, Files.readAllBytes(new File(dir, "a.wav").toPath()));
    }

    @Test
    public void aDownloadCutShortEndsInErrorWithNoFileAndARetryFetchesItWhole() throws Exception {
        // Counts requests to /cut.wav: the first answer sends 1000 of the 20000 declared bytes,
        // every later one sends the whole body.
        final AtomicInteger requests = new AtomicInteger();
        server.server.createContext("/cut.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, TONE.length);
            exchange.getResponseBody().write(TONE, 0, requests.getAndIncrement() == 0 ? 1000 : TONE.length);
            exchange.close();
        });
        String url = server.url("/cut.wav");
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.download(url, false, false);
        runStartedServices(app);
        assertEquals(CacheState.ERROR, service.getState(url));
        // The partial file must be gone, leaving the cache directory empty.
        assertEquals(0, new File(service.getCacheDirPath()).list().length);

        service.download(url, false, false);
        runStartedServices(app);
        // The retry makes a second request and this time stores the full body.
        assertEquals(2, requests.get());
        assertEquals(CacheState.DOWNLOADED, service.getState(url));
        assertArrayEquals(TONE, Files.readAllBytes(new File(service.getPath(url)).toPath()));
    }

    @Test
    public void aSavedCacheLoadsBackInANewService() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.download(server.url("/a.wav"), false, false);
        runStartedServices(app);
        // Saving runs through a started service, hence runStartedServices before the SAVED
        // broadcast is counted.
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "c.dat"), 0, 1);
        runStartedServices(app);
        assertEquals(1, broadcasts(P + "AudioCache.broadcast.SAVED").size());

        // A new service instance that loads c.dat must know the URL as cached and DOWNLOADED.
        AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
        next.requestLoad("c.dat");
        runStartedServices(app);
        assertEquals(1, broadcasts(P + "AudioCache.broadcast.LOADED").size());
        assertTrue(next.isCached(server.url("/a.wav")));
        assertEquals(CacheState.DOWNLOADED, next.getState(server.url("/a.wav")));

        // Loading another name gives a second SAVED broadcast, switches loadedFile and leaves
        // a.wav unknown.
        next.requestLoad("other.dat");
        runStartedServices(app);
        assertEquals(2, broadcasts(P + "AudioCache.broadcast.SAVED").size());
        assertEquals("other.dat", next.loadedFile);
        assertFalse(next.isKnown(server.url("/a.wav")));
    }
}
