/*
 * Shows bundled asset photos in a grid and lets a long-press menu set one as wallpaper or share
 * it. The menu item id carries the grid position, which getPhotoPath maps to an asset path.
 * Setting the wallpaper raises settingWallpaper before writing the asset stream; the
 * wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy, reads and
 * clears that flag to choose its toast. Lifecycle and menu events are forwarded to the helper
 * classes.
 */
package com.mivorio.dev294540.app280451;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.IOException;
import java.io.InputStream;

public class Gallery25108 extends SherlockActivity {

	/**
	 * Set in onCreate from the display width; stays 0 if the layout has no grid view.
	 */
	int galleryItemSize = 0;
	int themeColor = -1;
	private int pendingIndex = -1;
	private int numGridColumns = 0;

	/**
	 * Read once at construction; it gates both the menu entry and its handler.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;

	Gallery25108GridAdapter adapter;
	private Toast toast = null;

	/**
	 * True only between starting a wallpaper write and the wallpaper-changed broadcast, an
	 * IOException or onWallpaperSet.
	 */
	boolean settingWallpaper = false;

	private final BroadcastReceiver wallpaperReceiver = new Gallery25108WallpaperReceiver();
	
	/**
	 * The id is a grid position; an id outside the string array throws
	 * ArrayIndexOutOfBoundsException, and a blank array entry yields an empty path.
	 */
	private String getPhotoPath(int id) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery25108_photo_files);
		String fileName = photoFiles[id];
		// empty path if no filename is specified
		if (!"".equals(fileName)) {
			return "Gallery25108/gallery_280451_294540_25108/" + fileName;
		} else {
			return "";
		}
	}

	void onWallpaperSet() {

	    settingWallpaper = false;

	}


	/**
	 * One Toast is reused, so a new message replaces the shown text instead of queueing another
	 * toast.
	 */
	void showToast(String message) {
		if (message == null || message.length() == 0)	return;
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}		
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id != -1) {
			// Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
			// Group 2 is never added here but is still consumed.
			switch (item.getGroupId()) {
				// wallpaper
				case 1:
				{
					if (wallpaperEnabled) {
				        final String photoPath = getPhotoPath(id);
				        // An empty path skips the action, but the item still counts as handled.
				        if (photoPath != "") {
							try {
								settingWallpaper = true;
								// The stream is closed even if setStream throws; resetting the
								// flag on failure makes a later change broadcast report a problem.
								try (InputStream ins = getResources().getAssets().open(photoPath)) {
									WallpaperManager wm = WallpaperManager.getInstance(this);
									wm.setStream(ins);
								}
							} catch (IOException e) {
								settingWallpaper = false;
								showToast("Failed to set wallpaper.");
							}
				        }
					}
					handled = true;
				} break;
				case 2:
				{
					handled = true;
				} break;
				// share
				case 3: {
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
						    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						    shareIntent.setType("image/jpeg");
						    String photoPath = getPhotoPath(id);
						    if (photoPath != "") {
							    // The asset's relative path is appended to the provider authority,
							    // and the chooser wraps the send intent.
							    Uri uri = Uri.parse("content://com.mivorio.dev294540.app280451.provider.FileAssetProvider/" + photoPath);
							    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

									shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						    } else {
						    	shareIntent = null;
						    }
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
				} break;
			}
		}
		if (!handled) handled = super.onContextItemSelected(item);
		return handled;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_index_gallery25108);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		if (themeColor == -1)	themeColor = ActionBarHelper.getThemeColor(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false);
			ActionBarHelper.applyThemeColor(actionBar, themeColor);

		}

		GridView gridView = (GridView) this.findViewById(R.id.gridview);
		if (gridView != null) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			// Worked example: on a 1080x1920 display, size = min(360, 640) = 360, giving 3 columns
			// with no remainder and items of 1080/3-4 = 356. On 1920x1080, size is 360 and
			// 1920/360 = 5 < 5.33, so 6 columns and items of 316.
			int size = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			numGridColumns = display.getWidth() / size;
			double neededWidth = (double)display.getWidth() / size;
			if (numGridColumns < neededWidth) {
				numGridColumns++;
			}
			// adjust grid slightly so that width is COMPLETELY used
			galleryItemSize = display.getWidth() / numGridColumns - 4;
			adapter = new Gallery25108GridAdapter(this, this);

			gridView.setNumColumns(numGridColumns);
	        gridView.setAdapter(adapter);

	        // A context menu is registered only when at least one entry would appear in it.
	        if (wallpaperEnabled || shareEnabled) {
		        registerForContextMenu(gridView);
	        }

			gridView.setOnItemClickListener(new Gallery25108ClickListener(this));
		}

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.contentLayout);
        LifecycleHelper.addDefaultAdView(this, ll);

        StartupHelper.initialize(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(contextMenu, v, menuInfo);
	    contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // The grid position goes in as the item id so onContextItemSelected can find the photo.
	    if (wallpaperEnabled) {
	    	contextMenu.add(1, info.position, 0, R.string.photo_context_menu_wallpaper);
	    }
	    if (shareEnabled) {
	        contextMenu.add(3, info.position, 0, R.string.photo_context_menu_share);
	    }
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        // Dialog id 0 builds the about dialog; other ids go to the default handling.
        case 0:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		if (mi != null)
			ActionBarHelper.inflateCommonMenu(mi, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		LifecycleHelper.onActivityDestroyed();
		super.onDestroy();

        // Pairs with the registration in onCreate; unregistering an unregistered receiver throws
        // IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
	}		

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// handle item selection
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.beforeActivityPaused();
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted();
		ActionBarHelper.refreshThemeColor(this.getSupportActionBar(), themeColor);
	}

	@Override
	protected void onStop() {
		super.onStop();

		LifecycleHelper.onActivityStopped(this);
	}

    /**
     * ACTION_WALLPAPER_CHANGED also arrives for changes not started here; with the flag false
     * these show the problem message.
     */
    private class Gallery25108WallpaperReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context c, Intent intent)	{
	        String message = "Wallpaper has been set successfully.";
	        // if wallpaper has been successfully set, then display message
	        // otherwise notify that a problem has occurred
	        if (Gallery25108.this.settingWallpaper) {
	        	Gallery25108.this.settingWallpaper = false;
	        } else {
	        	message = "Problem setting wallpaper.";
	        }
	        Gallery25108.this.showToast(message);
	    }
    }

}
