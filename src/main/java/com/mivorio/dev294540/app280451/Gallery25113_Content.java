/*
 * Shows a swipeable full-screen viewer for one gallery's photos, backed by a pager adapter of
 * photo fragments, with options to toggle captions, share the current photo and set it as
 * wallpaper. onCreate wires up the pager, registers a wallpaper-changed receiver that onDestroy
 * unregisters, and jumps to the page index passed in the launching intent. getPhotoPath turns
 * names from a string resource array into asset paths, and both sharing and wallpaper setting use
 * it. The captionVisible flag is shared state: it is pushed to fragments as pages scroll or are
 * selected, and it is saved across recreation under the CaptionState key.
 */
package com.mivorio.dev294540.app280451;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.IOException;
import java.io.InputStream;

public class Gallery25113_Content extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager pager;
	Gallery25113PagerAdapter pagerAdapter;
	int themeId = -1;
	/**
	 * When true, onCreate moves the pager to the index_position extra from the launching intent.
	 */
	private boolean restorePosition = true;
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean canShare = true;
	private boolean showCaptions = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity instance.
	 */
	private final BroadcastReceiver wallpaperReceiver = new Gallery25113ContentReceiver(this, (byte) 0);
	private Toast toast = null;
	private ShareActionProvider shareProvider = null;
	private PhotoViewerHelper helper = null;
	/**
	 * Set true just before the wallpaper stream is handed to WallpaperManager, and cleared by
	 * onWallpaperSet or when opening the asset fails.
	 */
	boolean wallpaperInProgress = false;
	/**
	 * Current caption state that every fragment should show; it starts from showCaptions and is
	 * overwritten by saved state in onCreate and onRestoreInstanceState.
	 */
	boolean captionVisible = showCaptions;
	ImageLoader imageLoader = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configureActionBar(actionBar, true);
        	ActionBarHelper.setActionBarTitle(actionBar, "شهداء البلدة");
        }
        
        if (savedInstanceState != null) {
        	// Falls back to true when the bundle has no CaptionState entry.
        	captionVisible = savedInstanceState.getBoolean("CaptionState",  true);
        }
        else {
        	captionVisible = showCaptions;
        }
        
        this.imageLoader = ImageLoader.create(this);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new Gallery25113PagerAdapter(this, getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 20dp to pixels for the current screen, so on a density of 2.0 the gap between
        // pages is 40px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The adapter must be set before setCurrentItem below, or there are no pages to move to.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        if (restorePosition) {
	        Bundle extras = getIntent().getExtras();
	        // A value of -1 means no start page was requested, and the pager stays on its first
	        // page.
	        int position = -1;
	        if (extras != null) {
	        	position = extras.getInt("index_position",  -1);
	        }
	        if (position != -1) {
	        	pager.setCurrentItem(position);
	        }   	
        }
        
        LinearLayout holder = (LinearLayout)findViewById(R.id.photoAdHolder);
        LifecycleHelper.addAdView(this, holder, AdPosition.UP);
                
        StartupHelper.initialize(this);
    }
	
	// Page scroll state changed
	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Asks the adapter for the fragment at position through instantiateItem and sets its caption
	 * state. Out-of-range positions are ignored, so callers may pass position + 1 on the last
	 * page.
	 */
	private void setFragmentCaption(int position, boolean caption, boolean allowAnimation) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(this.pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(caption, allowAnimation);
			}
		}
	}
	
	// Page selected
	@Override
	public final void onPageSelected(int position) {
		// Zoom is cleared on every page change so the newly shown photo does not inherit the
		// previous photo's zoom.
		this.pager.resetZoom();
		this.setFragmentCaption(position, captionVisible, false);
		if (shareProvider != null) {
			// Keeps the action-bar share provider pointed at the photo that is now showing.
			shareProvider.setShareIntent(getShareIntent(pager.getCurrentItem()));
		}
	}
	
	// Page scrolled
	@Override
	public final void onPageScrolled(int position, float poffset, int positionOffsetPixels) {
		// While a drag is in progress both the current page and the next one are on screen, so
		// both get the caption state without animation.
		setFragmentCaption(position, captionVisible, false);
		setFragmentCaption(position + 1, captionVisible, false);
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
	
	/**
	 * Returns null when sharing is off or when getPhotoPath yields no path for the position.
	 * Otherwise it returns a JPEG send intent whose stream URI is the content-provider prefix
	 * followed by the asset-relative path.
	 */
	private Intent getShareIntent(int position) {
		Intent shareIntent;
		
		shareIntent = null;
		if (this.canShare) {
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			
			String path = getPhotoPath(position);
			if (path != "") {
				Uri uri = Uri.parse("content://com.mivorio.dev294540.app280451.provider.FileAssetProvider/" + path);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else {
				shareIntent = null;
			}
		}
		
		return shareIntent;
	}
	
	/**
	 * Wraps the share intent in a system chooser titled with share_using, passing null through
	 * unchanged.
	 */
	private Intent getShareChooser(int position) {
		Intent intent;
		
		intent = null;
		if (this.canShare) {
			intent = getShareIntent(position);
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		
		return intent;
	}
	
	/**
	 * Maps a pager position to an asset path by looking up the file name in the gallery's string
	 * array. It returns an empty string when the position is out of range or the entry is blank.
	 * For example, position 2 gives the gallery folder prefix followed by the third array entry.
	 */
	private String getPhotoPath(int position) {
		String path = "";
		
		String[] photoArray;
		photoArray = getResources().getStringArray(R.array.Gallery25113_photo_files);
		
		if (position >= 0 && position < photoArray.length) {
			String filename = photoArray[position];
			if (!"".equals(filename)) {
				path = "Gallery25113/gallery_280451_294540_25113/" + filename;
			}
		}
		
		return path;
	}
	
	/**
	 * Opens the photo from the app's assets and streams it to WallpaperManager. Nothing happens
	 * when wallpaper setting is disabled or the position has no file.
	 */
	private void setWallpaper(int position) {
		String path;
		
		if (this.canSetWallpaper) {
			path = getPhotoPath(position);
			if (path != "") {
				try {
					wallpaperInProgress = true;
					// try-with-resources closes the asset stream whether setStream succeeds or
					// throws.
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
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		
		// The context menu is not tied to a grid position, so the pager's current page decides
		// which photo is acted on.
		int position = pager.getCurrentItem();
		if (position != -1) {
			// The group ids match those that onCreateContextMenu adds: 1 is wallpaper and 3 is
			// share. Any other group goes to the superclass.
			switch (item.getGroupId()) {
				case 1:
					// Wallpaper
					if (this.canSetWallpaper) {
						this.setWallpaper(position);
					}
					break;					
				case 2:
					break;
				case 3:
					// Share
					if (canShare) {
						Intent intent = getShareChooser(position);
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Items for disabled features are removed after inflating, so the menu resource can always
		// declare all of them.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null) {
        	if (!showCaptions) {
        		menu.removeItem(R.id.captions);        		
        	}
			if (!this.canShare) {
				menu.removeItem(R.id.share);
			}
			if (!this.canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
	        
	        ActionBarHelper.inflateCommonMenu(inflater, menu);
        }
        
        // The share item is looked up after the removals above, so it is found only when sharing
        // is enabled.
        com.actionbarsherlock.view.MenuItem menuItem = menu.findItem(R.id.share);
        if (menuItem != null) {
        	shareProvider = (ShareActionProvider)menuItem.getActionProvider();
        	shareProvider.setHistoryFileName("share_history.xml");
        	if (shareProvider != null) {
        		shareProvider.setShareIntent(getShareIntent(pager.getCurrentItem()));
        	}
        }	       
        
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    if (canSetWallpaper) {
	    	// Item ids are 0 because onContextItemSelected reads the position from the pager, not
	    	// from the item.
	    	menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
	    }
	    if (canShare) {
	    	menu.add(3, 0, 0, R.string.photo_context_menu_share);
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		
		int itemId = item.getItemId();
		
		switch (itemId) {
		case R.id.share:
			Intent intent = getShareChooser(pager.getCurrentItem());
			startActivity(intent);
			break;
		case R.id.about:
			showDialog(ABOUT_DIALOG);
			break;
		case R.id.captions:
			// Toggling flips the shared flag. The visible page animates the change, while every
			// other fragment the adapter holds is updated without animation so they match when
			// swiped to.
			captionVisible = !captionVisible;
			int currentItem = pager.getCurrentItem();
			setFragmentCaption(currentItem, captionVisible, true);
			// Only the fragments that getFragment returns are updated. Pages without one pick up
			// the state later through onPageScrolled or onPageSelected.
			for (int position = 0; position < pagerAdapter.getCount(); position ++) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.getFragment(position);
				if (position == currentItem) {
					continue;
				}
				if (fragment != null) {
					fragment.setCaptionVisible(captionVisible, false);
				}
			}
			break;	
		case R.id.set_as_wallpaper:
			setWallpaper(pager.getCurrentItem());
			break;
		default:
			// Items not handled here go first to the shared action-bar helper and then to the
			// superclass; handled is false only when both decline.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item))
					handled = false;				
			}
			break;
		}
		
		return handled;
	}

	/**
	 * The id for the about dialog, which onCreateDialog builds through DialogFactory when
	 * showDialog is called from the about menu item.
	 */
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
	protected void onResume() {
		super.onResume();	
		LifecycleHelper.onActivityResumed(this);
	}
	
	@Override
	protected void onPause() {
		// The lifecycle helpers run before super.onPause, so their work happens while the activity
		// is still in its resumed state.
		LifecycleHelper.beforeActivityPaused();
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted();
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
		// This pairs with the registerReceiver call in onCreate. Without it, the receiver would
		// stay registered after the activity is destroyed.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (state != null) {
			// Uses the same CaptionState key that onCreate and onRestoreInstanceState read back.
			state.putBoolean("CaptionState", captionVisible);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// Restored before super so that captionVisible already holds the saved value while the
			// superclass restores the fragments and views.
			captionVisible = state.getBoolean("CaptionState",  true);
		}
		super.onRestoreInstanceState(state);
	}
	
}
