/*
 * Tests the photo viewer activities that the galleries open, under Robolectric. It covers opening
 * from a grid tap, paged photos with titles and captions, the caption toggle across recreation,
 * touch zoom and pan on ImageViewTouch, the share provider, and the wallpaper and about entries.
 * Viewers are built with an index_position extra and given time for images to load. Options menus
 * come from handing a platform MenuBuilder to onCreatePanelMenu. Touches are built as multi-finger
 * MotionEvents sent straight to the photo view, with the main looper advanced by fixed durations
 * before results are read.
 */
package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.ActionProviderWrapper;
import com.actionbarsherlock.internal.view.menu.SubMenuWrapper;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.android.internal.view.menu.SubMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    /**
     * The three gallery activities; each has a matching _Content viewer class and resource arrays
     * named after it.
     */
    static final String[] GALLERIES = {"Gallery25108", "Gallery25113", "Gallery25497"};

    /**
     * After building the viewer at the given index, sleeps and idles the main looper so background
     * image loads can post their results.
     */
    static <T extends Activity> T open(Class<T> viewer, int index) throws Exception {
        T activity = Robolectric.buildActivity(viewer, new Intent().putExtra("index_position", index)).setup().get();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Feature id 0 is the options panel; the filled menu lets items be found by id and passed back
     * to onMenuItemSelected.
     */
    static MenuBuilder optionsMenu(Activity viewer) {
        MenuBuilder menu = new MenuBuilder(viewer);
        viewer.onCreatePanelMenu(0, menu);
        return menu;
    }

    /**
     * Reads a page's view from the fragment the pager adapter holds for that position.
     */
    static View page(Gallery25108_Content viewer, int position) {
        return ((PhotoViewerFragment) viewer.adapter.getFragment(position)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aTapOnAGridCellOpensItsViewerAtThatPhoto() throws Exception {
        for (String gallery : GALLERIES) {
            // Builds each gallery by class name; a tap on cell 1 must start its _Content viewer at
            // index 1 with CLEAR_TOP set.
            Activity grid = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + gallery)
                    .asSubclass(Activity.class)).setup().get();
            GridView cells = (GridView) grid.findViewById(R.id.gridview);
            cells.performItemClick(cells.getChildAt(1), 1, 1);
            Intent started = shadowOf(grid).getNextStartedActivity();
            assertEquals(grid.getPackageName() + "." + gallery + "_Content", started.getComponent().getClassName());
            assertEquals(1, started.getIntExtra("index_position", -1));
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            // Starting the viewer with that same intent checks that the index reaches the pager.
            Activity viewer = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager);
            assertEquals(1, pager.getCurrentItem());
            String[] titles = viewer.getResources().getStringArray(viewer.getResources().getIdentifier(
                    gallery + "_photo_titles", "array", viewer.getPackageName()));
            // The pager also keeps neighbouring pages as children, so the test only asks that some
            // child shows the title of photo 1.
            boolean shown = false;
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown |= titles[1].equals(text(pager.getChildAt(i), R.id.title));
            }
            assertTrue(shown);
        }
    }

    @Test
    public void pagesShowEachPhotoWithItsTitleAndCaptionAndTheIndexIsClamped() throws Exception {
        Gallery25108_Content viewer = open(Gallery25108_Content.class, 0);
        // Moves to the second page, whose title and caption come from Gallery25108's resource
        // arrays.
        viewer.pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View second = page(viewer, 1);
        assertEquals("School", text(second, R.id.title));
        assertEquals("Photo 2 of gallery 25108.", text(second, R.id.caption));
        // The photo loads in the background, so after a pause its bitmap rectangle must exist.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageViewTouch) second.findViewById(R.id.photo)).getBitmapRect());

        // An index past the end, 99, is clamped to the last page, 2.
        assertEquals(2, open(Gallery25108_Content.class, 99).pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnAllPagesAndSurviveRecreation() throws Exception {
        // Kept as a controller so the same activity can be recreated with its saved state.
        ActivityController<Gallery25108_Content> controller = Robolectric.buildActivity(
                Gallery25108_Content.class, new Intent().putExtra("index_position", 1)).setup();
        Gallery25108_Content viewer = controller.get();
        // The toggle hides page 0's panel at once; the current page, 1, is checked only after the
        // looper advances 600 ms.
        viewer.onMenuItemSelected(0, optionsMenu(viewer).findItem(R.id.captions));
        assertEquals(View.GONE, page(viewer, 0).findViewById(R.id.captionPanel).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, page(viewer, 1).findViewById(R.id.captionPanel).getVisibility());

        // After recreation captions stay hidden, also on page 2, and a second toggle shows them
        // again on every page checked.
        viewer = controller.recreate().get();
        assertFalse(viewer.captionVisible);
        assertEquals(View.GONE, page(viewer, 2).findViewById(R.id.captionPanel).getVisibility());
        viewer.onMenuItemSelected(0, optionsMenu(viewer).findItem(R.id.captions));
        assertEquals(View.VISIBLE, page(viewer, 1).findViewById(R.id.captionPanel).getVisibility());
        assertEquals(View.VISIBLE, page(viewer, 2).findViewById(R.id.captionPanel).getVisibility());
    }

    /** A finger event on the photo; xy holds each finger's x and y. */
    static void touch(View photo, long time, int action, float... xy) {
        // Each finger takes two entries of xy, so n fingers need 2n floats; pointer ids run from 0
        // upward.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1f;
        }
        // Down time and event time are both time; the zeros are meta state, button state, device
        // id, edge flags, source and flags, and 1f the x and y precision.
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time, action, fingers.length, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /** Two fingers across the photo's centre move from one span apart to another; gives the scale after. */
    static float pinch(ImageViewTouch photo, float from, float to) {
        float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action, marking the second finger for POINTER_DOWN and
        // POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(photo, t, MotionEvent.ACTION_DOWN, cx - from / 2, cy);
        // Eleven steps: step 0 puts the second finger down, then both fingers spread evenly; from
        // 200 to 260 the span goes 200, 206, up to 260.
        for (int i = 0; i <= 10; i++) {
            float span = from + (to - from) * i / 10;
            touch(photo, t + 10 + 10 * i, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE,
                    cx - span / 2, cy, cx + span / 2, cy);
        }
        // The second finger lifts first, then the first finger 10 ms later.
        touch(photo, t + 120, MotionEvent.ACTION_POINTER_UP | second, cx - to / 2, cy, cx + to / 2, cy);
        touch(photo, t + 130, MotionEvent.ACTION_UP, cx - to / 2, cy);
        // Advances the looper 300 ms so delayed work from the gesture runs before the scale is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return photo.getScale();
    }

    @Test
    public void pinchPanDoubleTapAndResetOnPageChange() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(
                Gallery25108_Content.class, Gallery25113_Content.class, Gallery25497_Content.class)) {
            PhotoViewPager pager = (PhotoViewPager) open(type, 0).findViewById(R.id.pager);
            ImageViewTouch photo = (ImageViewTouch) pager.getChildAt(0).findViewById(R.id.photo);
            ImageViewTouch next = (ImageViewTouch) pager.getChildAt(1).findViewById(R.id.photo);
            long t = SystemClock.uptimeMillis();
            // a fling whose down the photo never saw
            touch(next, t, MotionEvent.ACTION_MOVE, 300, 100);
            touch(next, t + 10, MotionEvent.ACTION_MOVE, 200, 100);
            touch(next, t + 20, MotionEvent.ACTION_UP, 100, 100);
            // Despite the stray fling, a pinch from 200 to 260 on the next photo must enlarge it;
            // that scale is kept to compare against later.
            float fresh = pinch(next, 200, 260);
            assertTrue(fresh > 1f);
            float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f;
            // At its base scale the photo reports that it cannot scroll right.
            assertFalse(photo.canScrollHorizontally(1));

            t = SystemClock.uptimeMillis();
            // Two taps 150 ms apart at the centre form a double tap, which zooms to 2x or to the
            // maximum zoom if smaller, after which the photo can pan.
            touch(photo, t, MotionEvent.ACTION_DOWN, cx, cy);
            touch(photo, t + 50, MotionEvent.ACTION_UP, cx, cy);
            touch(photo, t + 150, MotionEvent.ACTION_DOWN, cx, cy);
            touch(photo, t + 200, MotionEvent.ACTION_UP, cx, cy);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(Math.min(2f, photo.getMaxZoom()), photo.getScale(), 0.01f);
            assertTrue(photo.canScrollHorizontally(1));

            // A 40-pixel drag moves the bitmap left by 40; a drag far past the edge stops with the
            // bitmap's right edge on the view's right edge.
            float left = photo.getBitmapRect().left;
            t = SystemClock.uptimeMillis();
            touch(photo, t, MotionEvent.ACTION_DOWN, cx, cy);
            touch(photo, t + 10, MotionEvent.ACTION_MOVE, cx - 40, cy);
            assertEquals(left - 40, photo.getBitmapRect().left, 0.5f);
            touch(photo, t + 20, MotionEvent.ACTION_MOVE, cx - 10000, cy);
            touch(photo, t + 30, MotionEvent.ACTION_UP, cx - 10000, cy);
            assertEquals(photo.getWidth(), photo.getBitmapRect().right, 0.5f);

            // Leaving the page and coming back resets the scale to 1. The same pinch then repeats
            // the fresh scale, an inward pinch from 260 to 100 stops at 1, and pinching out again
            // repeats it once more.
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
            ShadowLooper.idleMainLooper();
            assertEquals(1f, photo.getScale(), 0.01f);
            assertEquals(fresh, pinch(photo, 200, 260), 0.01f);
            assertEquals(1f, pinch(photo, 260, 100), 0.01f);
            assertEquals(fresh, pinch(photo, 200, 260), 0.01f);
        }
    }

    @Test
    public void shareListsTheTargetsAndStartsTheChosenOneWithTheCurrentPhoto() throws Exception {
        // Registers two outside activities that accept ACTION_SEND of images in the default
        // category, so the share provider finds exactly two targets.
        for (String name : new String[] {"Mail", "Chat"}) {
            ComponentName target = new ComponentName("com.example." + name, "com.example." + name + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
        }
        Gallery25113_Content viewer = open(Gallery25113_Content.class, 2);
        // The menu item holds an ActionBarSherlock wrapper, and unwrap gives the app's own
        // ShareActionProvider.
        ShareActionProvider provider = (ShareActionProvider) ((ActionProviderWrapper)
                optionsMenu(viewer).findItem(R.id.share).getActionProvider()).unwrap();
        // A submenu on a separate MenuBuilder receives the target list.
        SubMenuBuilder targets = (SubMenuBuilder) new MenuBuilder(viewer).addSubMenu("share");
        provider.onPrepareSubMenu(new SubMenuWrapper(targets));
        assertEquals(2, targets.size());
        // The second target's title is its class name, which the started intent's component must
        // match.
        String second = targets.getItem(1).getTitle().toString();

        ((MenuItemImpl) targets.getItem(1)).invoke();
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(second, sent.getComponent().getClassName());
        // The viewer was opened at index 2, so the stream names photo3.jpg.
        assertEquals(Uri.parse(GalleryGridTest.STREAM_PREFIX + "Gallery25113/gallery_280451_294540_25113/photo3.jpg"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // After a share, the chosen target moves to the top of the list.
        provider.onPrepareSubMenu(new SubMenuWrapper(targets));
        assertEquals(second, targets.getItem(0).getTitle().toString());

        // Clicking the action view opens a chooser listing both targets, whose first entry is now
        // the last one used.
        provider.onCreateActionView().performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser.getListView()).performItemClick(0);
        assertEquals(second, shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // Photo 3 of Gallery25497 has no file, so the provider lists no targets and choosing Share
        // starts nothing.
        Gallery25497_Content noPhoto = open(Gallery25497_Content.class, 3);
        MenuBuilder menu = optionsMenu(noPhoto);
        provider = (ShareActionProvider) ((ActionProviderWrapper) menu.findItem(R.id.share).getActionProvider()).unwrap();
        provider.onPrepareSubMenu(new SubMenuWrapper(targets));
        assertEquals(0, targets.size());
        noPhoto.onMenuItemSelected(0, menu.findItem(R.id.share));
        assertNull(shadowOf(noPhoto).getNextStartedActivity());
    }

    @Test
    public void wallpaperAndAboutFromTheMenu() throws Exception {
        Gallery25497_Content viewer = open(Gallery25497_Content.class, 1);
        MenuBuilder menu = optionsMenu(viewer);
        // Setting the wallpaper from the viewer menu stays in progress until the change broadcast
        // arrives, which brings the success toast and clears the flag.
        viewer.onMenuItemSelected(0, menu.findItem(R.id.set_as_wallpaper));
        assertTrue(viewer.wallpaperInProgress);
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.wallpaperInProgress);

        viewer.onMenuItemSelected(0, menu.findItem(R.id.about));
        assertEquals(viewer.getString(R.string.about_text),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
