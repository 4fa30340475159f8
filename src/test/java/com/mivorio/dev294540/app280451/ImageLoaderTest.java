/*
 * Checks the background image loader against a bundled thumbnail asset. A first request returns
 * null and delivers the drawable later through a callback, and a repeat request is answered from
 * memory. A view whose tag names another cell, and an asset that does not exist, both leave the
 * view blank. Many short-lived loaders must each still answer their requests; tests poll and idle
 * the main looper until results arrive.
 */
package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private static final String THUMB = "Gallery25108/gallery_280451_294540_25108/thumb1.jpg";

    /**
     * Polls at most two seconds until the view's tag is cleared, which the first test expects once
     * the image is set.
     */
    private static void waitFor(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getTag() != null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loadsAssetInBackgroundThenServesItFromCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader loader = ImageLoader.create(app);
        ImageView view = new ImageView(app);
        view.setTag(THUMB);

        // The first request finds nothing cached, so it returns null and the callback fills the
        // view later.
        assertNull(loader.loadDrawable(THUMB, new ImageTagCallback(view, THUMB)));
        waitFor(view);

        assertNull(view.getTag());
        BitmapDrawable shown = (BitmapDrawable) view.getDrawable();
        // The thumbnail decodes 48 pixels wide.
        assertEquals(48, shown.getBitmap().getWidth());
        BitmapDrawable cached = loader.loadDrawable(THUMB, null);
        assertNotNull(cached);
        // The same bitmap object comes back, which shows the second request was served from the
        // cache rather than decoded again.
        assertSame(shown.getBitmap(), cached.getBitmap());
    }

    @Test
    public void staleTagIsNotOverwrittenAndMissingAssetIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader loader = ImageLoader.create(app);
        ImageView view = new ImageView(app);
        view.setTag("another/cell.jpg");
        // The view's tag names another cell, so the finished load must not be set on it.
        loader.loadDrawable(THUMB, new ImageTagCallback(view, THUMB));
        ImageView missing = new ImageView(app);
        missing.setTag("no/such.jpg");
        loader.loadDrawable("no/such.jpg", new ImageTagCallback(missing, "no/such.jpg"));
        // A fixed wait rather than polling, since neither view's tag is expected to clear.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertNull(view.getDrawable());
        assertEquals("another/cell.jpg", view.getTag());
        assertNull(missing.getDrawable());
    }

    @Test
    public void everyRequestIsAnsweredWhileWorkersDrainTheQueueAndEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final int[] answered = {0};
        int asked = 0;
        // 400 new loaders each get a failing request, then a busy wait of 0 to 19500 spins (i % 40
        // times 500), then a real one, so the second request lands at varied points of the
        // worker's life.
        for (int i = 0; i < 400; i++) {
            ImageLoader loader = ImageLoader.create(app);
            loader.loadDrawable("no/such.jpg", null);
            for (int spin = 0; spin < (i % 40) * 500; spin++) {
                Thread.onSpinWait();
            }
            loader.loadDrawable(THUMB, drawable -> answered[0]++);
            asked++;
        }
        // Waits up to five seconds until every callback has arrived.
        for (int i = 0; i < 500 && answered[0] < asked; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(asked, answered[0]);
    }
}
