/*
 * Drives the gallery activities under Robolectric through their grids, context menus, options
 * menus and wallpaper receivers. Activities are built fully set up, and a long press opens the
 * context menu as an AlertDialog whose entries are clicked by title. Results are read from the
 * shadow's started activities, toasts and dialogs and from the wallpaper manager, with the main
 * looper idled after each step so posted work runs. The share test also reads the shared stream
 * back through the content resolver, so it checks the provider as well as the intent.
 */
package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
    /**
     * Shared photos are addressed by this authority followed by the asset path inside the app's
     * assets; PhotoViewerTest uses it too.
     */
    static final String STREAM_PREFIX = "content://com.mivorio.dev294540.app280451.provider.FileAssetProvider/";

    /**
     * setup takes the activity through create, start, resume and visible, so its views are laid
     * out and can be clicked.
     */
    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Long-presses a grid cell or list row and picks the context menu entry with the given title. */
    static void longPressAndPick(AbsListView grid, int position, String title) {
        // The menu appears as the latest dialog, an AlertDialog; the wanted entry is found by
        // matching titles in its list.
        grid.showContextMenuForChild(grid.getChildAt(position));
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when no entry has that title, instead of doing nothing.
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Opens the context menu on the first cell and returns its entry titles in order, leaving the
     * dialog open.
     */
    static List<String> contextMenuTitles(GridView grid) {
        grid.showContextMenuForChild(grid.getChildAt(0));
        ShadowLooper.idleMainLooper();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    @Test
    public void everyLauncherGridShowsAllItsThumbnails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the app's own launcher activities, so each gallery declared
        // as a launcher is checked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        int grids = 0;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            Class<?> cls = Class.forName(info.activityInfo.name);
            // Only launcher activities whose simple name starts with Gallery are grids.
            if (!cls.getSimpleName().startsWith("Gallery")) {
                continue;
            }
            Intent launch = new Intent(main).setClassName(app, info.activityInfo.name);
            Activity grid = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
            GridView view = (GridView) grid.findViewById(R.id.gridview);
            // Each gallery has a string array named after its class, such as
            // Gallery25108_photo_index_files; its length is the number of cells expected.
            String[] index = app.getResources().getStringArray(app.getResources().getIdentifier(
                    cls.getSimpleName() + "_photo_index_files", "array", app.getPackageName()));
            assertEquals(index.length, view.getAdapter().getCount());
            // All cells are laid out at once, so the child count equals the item count.
            assertEquals(index.length, view.getChildCount());
            // Waits up to two seconds for the third cell's thumbnail, the signal that loading has
            // got that far.
            for (int i = 0; i < 200 && ((ImageView) view.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            for (int i = 0; i < index.length; i++) {
                ImageView thumb = (ImageView) view.getChildAt(i).findViewById(R.id.thumbnail);
                // An empty index entry must leave its thumbnail blank; any other entry must show a
                // drawable.
                assertEquals(index[i].length() > 0, thumb.getDrawable() != null);
            }
            // NullBanner refuses, so the ad slot holds only the grid
            assertEquals(1, ((LinearLayout) grid.findViewById(R.id.contentLayout)).getChildCount());
            grids++;
        }
        // Exactly three gallery launchers must have been found and checked.
        assertEquals(3, grids);
    }

    @Test
    public void wallpaperFromContextMenuIsConfirmedByTheBroadcast() throws Exception {
        Gallery25113 gallery = start(Gallery25113.class);
        longPressAndPick((GridView) gallery.findViewById(R.id.gridview), 1, "Set as wallpaper");
        // Picking the entry sets the in-progress flag, and the wallpaper manager already holds a
        // system wallpaper file.
        assertTrue(gallery.wallpaperInProgress);
        assertNotNull(WallpaperManager.getInstance(gallery).getWallpaperFile(WallpaperManager.FLAG_SYSTEM));

        // The change broadcast confirms the request: it shows the success toast and clears the
        // flag.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.wallpaperInProgress);

        // A second change with no request pending must show no toast at all.
        ShadowToast.reset();
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownReceiverOfGallery25108ReportsAChangeItDidNotAskFor() {
        Gallery25108 gallery = start(Gallery25108.class);
        // Gallery25108 reports a change it did not ask for as a problem, and after its own request
        // uses different success wording and clears settingWallpaper.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Problem setting wallpaper.", ShadowToast.getTextOfLatestToast());

        longPressAndPick((GridView) gallery.findViewById(R.id.gridview), 0, "Set as wallpaper");
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper has been set successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.settingWallpaper);
    }

    @Test
    public void shareStartsAChooserWhoseStreamTheProviderServes() throws Exception {
        Gallery25108 gallery = start(Gallery25108.class);
        longPressAndPick((GridView) gallery.findViewById(R.id.gridview), 2, "Share");

        // Share wraps an ACTION_SEND intent in a chooser, so the send intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Position 2, the third cell, maps to photo3.jpg in the gallery's asset folder; the stream
        // URI is the provider prefix plus that path.
        String asset = "Gallery25108/gallery_280451_294540_25108/photo3.jpg";
        assertEquals(STREAM_PREFIX + asset, stream.toString());
        // The provider must report the JPEG type and return the same bytes as the asset itself.
        assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
        assertArrayEquals(gallery.getAssets().open(asset).readAllBytes(),
                gallery.getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void anEntryWithNoFileGivesNoShareAndNoWallpaper() {
        Gallery25497 gallery = start(Gallery25497.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        // Position 3 of Gallery25497 has no file: Share starts nothing, and Set as wallpaper
        // neither sets the flag nor shows a toast.
        longPressAndPick(grid, 3, "Share");
        assertNull(shadowOf(gallery).getNextStartedActivity());
        longPressAndPick(grid, 3, "Set as wallpaper");
        assertFalse(gallery.wallpaperInProgress);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceThatRefusesWallpapersIsOfferedOnlyShare() {
        Gallery25497 first = start(Gallery25497.class);
        assertEquals(2, contextMenuTitles((GridView) first.findViewById(R.id.gridview)).size());
        // After wallpapers are refused, a second activity is started and its menu holds only
        // Share.
        shadowOf(WallpaperManager.getInstance(first)).setIsSetWallpaperAllowed(false);
        Gallery25497 gallery = start(Gallery25497.class);
        List<String> titles = contextMenuTitles((GridView) gallery.findViewById(R.id.gridview));
        assertEquals(1, titles.size());
        assertEquals("Share", titles.get(0));
    }

    @Test
    public void commonMenuShowsAboutOpensTheStoreAndSavesTheTheme() {
        Gallery25113 gallery = start(Gallery25113.class);
        // RoboMenu stands in for the options menu so items can be looked up by id and passed to
        // onOptionsItemSelected.
        RoboMenu menu = new RoboMenu(gallery);
        gallery.onCreateOptionsMenu(menu);

        gallery.onOptionsItemSelected(menu.findItem(R.id.about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(gallery.getString(R.string.about_text), shadowOf(about).getMessage().toString());

        gallery.onOptionsItemSelected(menu.findItem(R.id.rate));
        Intent store = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens a market details URI for the app's own package.
        assertEquals("market://details?id=" + gallery.getPackageName(), store.getDataString());

        gallery.onOptionsItemSelected(menu.findItem(R.id.theme));
        // The theme dialog's second entry, index 1, chooses green 0xFF2E7D32; ActionBarHelper and
        // a gallery started afterwards must both report it.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        int green = 0xFF2E7D32;
        assertEquals(green, ActionBarHelper.getThemeColor(gallery));
        assertEquals(green, start(Gallery25497.class).themeColor);

        // An item whose id the common menu does not use, here the grid's id, must be reported as
        // not handled.
        assertFalse(ActionBarHelper.handleMenuItem(gallery, new com.actionbarsherlock.internal.view.menu.ActionMenuItem(gallery, 0, R.id.gridview, 0, 0, "x")));
    }
}
