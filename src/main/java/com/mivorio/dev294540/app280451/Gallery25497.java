/*
 * Shows one gallery's photos as a grid of thumbnails, with the column count and cell size computed
 * from the screen size, and offers a long-press menu to set a photo as wallpaper or share it. A
 * separate click listener handles taps on a cell. The long-press menu stores the pressed grid
 * position as the item id, and onContextItemSelected reads it back to choose the file.
 * getPhotoPath maps names from a string resource array to asset paths. A wallpaper-changed
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev294540.app280451;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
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

public class Gallery25497 extends SherlockActivity {
	Gallery25497GridAdapter adapter;	
	/**
	 * A value of -1 means the colour is not yet resolved; onCreate fills it in once from the
	 * action-bar helper.
	 */
	int themeColor = -1;
	private int lastPosition = -1;
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean canShare = true;
	private Toast toast = null;
	boolean wallpaperInProgress = false;
	private final BroadcastReceiver wallpaperReceiver = new Gallery25497WallpaperReceiver(this, (byte) 0);
	/**
	 * The pixel size of one grid cell, computed in onCreate and read by code in the same package,
	 * such as the grid adapter.
	 */
	int galleryItemSize = 0;
	private int numGridColumns = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_index_gallery25497);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        
        if (themeColor == -1) {
        	themeColor = ActionBarHelper.getThemeColor(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configureActionBar(actionBar, false);
        	ActionBarHelper.applyThemeColor(actionBar, themeColor);
        }
        
        GridView gridView = (GridView)findViewById(R.id.gridview);
        
        if (gridView != null) {
        	Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        	// The starting cell size is a third of the shorter screen side. For example, 800x1280
        	// gives min(266, 426), which is 266.
        	galleryItemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        	numGridColumns = display.getWidth() / galleryItemSize;
        	// Integer division rounds the column count down, so a column is added when the width
        	// is not an exact multiple. With 800/266 the division gives 3, but 3 is less than
        	// 3.007, so the grid gets 4 columns. At 720 wide the division is 720/240 = 3 exactly,
        	// and no column is added.
        	if (numGridColumns < (double) display.getWidth() / galleryItemSize) {
        		numGridColumns ++;
        	}
        	// The cell is then shrunk to fill the width evenly, minus 4px of spacing: 800/4 - 4 =
        	// 196.
        	galleryItemSize = display.getWidth() / numGridColumns - 4;
        	
        	adapter = new Gallery25497GridAdapter(this, this);
        	
        	gridView.setNumColumns(numGridColumns);
        	gridView.setAdapter(adapter);
        	       
            // The context menu is attached only when at least one of its actions is available, so
            // a long press shows nothing when both are off.
            if (canSetWallpaper || canShare) {
            	registerForContextMenu(gridView);
            }
            
            gridView.setOnItemClickListener(new Gallery25497ClickListener(this));
        }
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.addDefaultAdView(this, layout);
        
        StartupHelper.initialize(this);
    }
		
	/**
	 * Looks up the file name at position in the gallery's string array and prefixes the gallery's
	 * asset folder. A blank entry gives an empty string.
	 */
	private String getPhotoPath(int position) {
		String path = "";
		
		String[] photoArray;
		photoArray = getResources().getStringArray(R.array.Gallery25497_photo_files);
		
		String filename = photoArray[position];
		if (!"".equals(filename)) {
			path = "Gallery25497/gallery_280451_294540_25497/" + filename;
		}
		
		return path;
	}
	
	void onWallpaperSet() {
	
		wallpaperInProgress = false;
	
	}

	
	/**
	 * Null or empty messages are ignored. A single Toast is created lazily and then reused, with
	 * only its text replaced for each message.
	 */
	void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);
	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    if (canSetWallpaper) {
	    	// The grid position of the pressed cell goes in as the item id, so the selection
	    	// handler knows which photo was chosen. Group 1 marks wallpaper and group 3 marks
	    	// share.
	    	menu.add(1, aMenuInfo.position, 0, R.string.photo_context_menu_wallpaper);
	    }
	    if (canShare) {
	    	menu.add(3, aMenuInfo.position, 0, R.string.photo_context_menu_share);
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		
		// The position comes back from the item id set in onCreateContextMenu, not from any
		// selection state.
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper == false) {
						break;
					}
					// Wallpaper
					if (canSetWallpaper) {
						String path = getPhotoPath(position);
						if (path != "") {
							try {
								wallpaperInProgress = true;
								// try-with-resources closes the asset stream whether setStream
								// succeeds or throws. The in-progress flag is cleared only by
								// onWallpaperSet or by the catch below.
								try (InputStream stream = getResources().getAssets().open(path)) {
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									wallpaperManager.setStream(stream);
								}
							}
							catch (IOException ex) {
								wallpaperInProgress = false;
								showToast("Failed to set wallpaper.");
							}
						}
					}
					break;					
				case 2:
					break;
				case 3:
					// Share
					if (canShare) {
						Intent intent = null;
						if (canShare) {
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							
							String path = getPhotoPath(position);
							if (path != "") {
								// The stream URI is the content-provider prefix followed by the
								// asset-relative path, and it is wrapped in a chooser titled
								// share_using. A blank path gives no intent, and nothing is
								// started.
								Uri uri = Uri.parse("content://com.mivorio.dev294540.app280451.provider.FileAssetProvider/" + path);
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								
								intent = Intent.createChooser(intent, getString(R.string.share_using));
							}
							else {
								intent = null;
							}
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;	
				default:
					handled = super.onContextItemSelected(item);
					break;
			}			
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	static final int ABOUT_DIALOG = 0;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case ABOUT_DIALOG:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        if (inflater != null) {
        	// The grid screen has no options of its own, only the common menu from the action-bar
        	// helper.
        	ActionBarHelper.inflateCommonMenu(inflater, menu);
        }
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The helper gets the first chance at the item; the superclass is asked only if the helper
		// returns false.
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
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
		// The theme is reapplied on every start, using the colour resolved once in onCreate.
		ActionBarHelper.refreshThemeColor(getSupportActionBar(), themeColor);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.beforeActivityPaused();
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.onActivityStopped(this);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		LifecycleHelper.onActivityDestroyed();
		super.onDestroy();
		// This pairs with the registerReceiver call in onCreate, so the receiver does not stay
		// registered after the activity is destroyed.
		unregisterReceiver(wallpaperReceiver);
	}
	
}
