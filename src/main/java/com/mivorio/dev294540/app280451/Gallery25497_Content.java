/*
 * Shows the Gallery25497 photos one per page in a PhotoViewPager, opening at the index_position
 * extra when given. A single captionVisible flag is pushed to each page's PhotoViewerFragment when
 * pages are selected or scrolled and when the captions menu item toggles it. The flag is saved and
 * restored under CaptionState. getPhotoPath turns a pager position into an asset path, which both
 * sharing (as a content URI under the app's provider) and setting the wallpaper use. The options
 * menu and context menu drop the entries that canShare, canSetWallpaper and showCaptions switch
 * off.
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
/**
 * Full-screen pager over the Gallery25497 photos. Caption visibility is one flag shared by every
 * page, and it survives recreation under "CaptionState".
 */
public class Gallery25497_Content extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager pager;
	Gallery25497PagerAdapter pagerAdapter;
	int themeId = -1;
	private boolean restorePosition = true;
	/**
	 * Evaluated once when the activity object is built, before onCreate runs
	 * StartupHelper.initialize.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean canShare = true;
	private boolean showCaptions = true;
	/**
	 * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy; the two
	 * calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new Gallery25497ContentReceiver(this, (byte) 0);
	/**
	 * Created on first use and then reused, so a new message replaces the text of the same toast.
	 */
	private Toast toast = null;
	/**
	 * Stays null until onCreateOptionsMenu finds the share item, which is why onPageSelected
	 * checks it.
	 */
	private ShareActionProvider shareProvider = null;
	/**
	 * Set when a wallpaper stream is handed over, and cleared on an IOException or by
	 * onWallpaperSet.
	 */
	boolean wallpaperInProgress = false;
	boolean captionVisible = showCaptions;
	ImageLoader imageLoader = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configureActionBar(actionBar, true);
        }
        
        // A saved state wins and defaults to true if the key is absent; a fresh start takes
        // showCaptions.
        if (savedInstanceState != null) {
        	captionVisible = savedInstanceState.getBoolean("CaptionState",  true);
        }
        else {
        	captionVisible = showCaptions;
        }
        
        this.imageLoader = ImageLoader.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new Gallery25497PagerAdapter(this, getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 20 dp to pixels; at a display density of 2.0 the gap between pages is 40 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        if (restorePosition) {
	        Bundle extras = getIntent().getExtras();
	        int position = -1;
	        if (extras != null) {
	        	position = extras.getInt("index_position",  -1);
	        }
	        // An absent extra gives -1, which leaves the pager on its first page.
	        if (position != -1) {
	        	pager.setCurrentItem(position);
	        }   	
        }
        
        LinearLayout holder = (LinearLayout)findViewById(R.id.photoAdHolder);
        LifecycleHelper.addAdView(this, holder, AdPosition.UP);
                
        StartupHelper.initialize(this);
    }

	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Positions outside 0..count-1 are skipped, so callers may pass position + 1 while on the last
	 * page.
	 */
	private void setFragmentCaption(int position, boolean caption, boolean allowAnimation) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// instantiateItem is used to get the fragment the adapter holds for that position.
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(this.pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(caption, allowAnimation);
			}
		}
	}

	@Override
	public final void onPageSelected(int position) {
		this.pager.resetZoom();
		this.setFragmentCaption(position, captionVisible, false);
		if (shareProvider != null) {
			// Keeps the share action pointing at the newly selected photo.
			shareProvider.setShareIntent(getShareIntent(pager.getCurrentItem()));
		}
	}

	@Override
	public final void onPageScrolled(int position, float poffset, int positionOffsetPixels) {
		// During a swipe, position is the leftmost visible page and position + 1 the one sliding
		// in. Both get the shared flag without animation, so neither shows a stale caption.
		setFragmentCaption(position, captionVisible, false);
		setFragmentCaption(position + 1, captionVisible, false);
	}
	
	void onWallpaperSet() {
		wallpaperInProgress = false;
	}

	/**
	 * A null or empty message is ignored.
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
	
	private Intent getShareChooser(int position) {
		Intent intent;
		
		intent = null;
		if (this.canShare) {
			intent = getShareIntent(position);
			if (intent != null) {
				// Wraps the send intent in a system chooser titled with share_using.
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		
		return intent;
	}

	/**
	 * Returns an empty string for an out-of-range position or an empty array entry; otherwise the
	 * asset path under the gallery folder.
	 */
	private String getPhotoPath(int position) {
		String path = "";
		
		String[] photoArray;
		photoArray = getResources().getStringArray(R.array.Gallery25497_photo_files);
		
		if (position >= 0 && position < photoArray.length) {
			String filename = photoArray[position];
			if (!"".equals(filename)) {
				path = "Gallery25497/gallery_280451_294540_25497/" + filename;
			}
		}
		
		return path;
	}
	
	private void setWallpaper(int position) {
		String path;
		
		if (this.canSetWallpaper) {
			path = getPhotoPath(position);
			if (path != "") {
				try {
					// The flag is raised before setStream so it is already set while the wallpaper
					// is being changed.
					wallpaperInProgress = true;
					// try-with-resources closes the asset stream whether setStream returns or
					// throws.
					try (InputStream stream = getResources().getAssets().open(path)) {
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(stream);
					}
				}
				catch (IOException ex) {
					// A failure to open or set the stream clears the flag and tells the user.
					wallpaperInProgress = false;
					showToast("Failed to set wallpaper.");
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		
		int position = pager.getCurrentItem();
		if (position != -1) {
			// Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3
			// shares. Group 2 is consumed doing nothing, and any other group goes to super.
			switch (item.getGroupId()) {
				case 1:
					if (this.canSetWallpaper) {
						this.setWallpaper(position);
					}
					break;					
				case 2:
					break;
				case 3:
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
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
        // Items switched off by the flags are removed before the common menu entries are added.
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
        com.actionbarsherlock.view.MenuItem menuItem = menu.findItem(R.id.share);
        if (menuItem != null) {
        	// The share provider gets a history file and an intent for the photo currently shown;
        	// onPageSelected refreshes that intent later.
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
			if (intent != null) {
				startActivity(intent);
			}
			break;
		case R.id.about:
			// showDialog leads to onCreateDialog with this id, which builds the about dialog.
			showDialog(ABOUT_DIALOG);
			break;
		case R.id.captions:
			// The current page animates its caption change; every other page is set at once.
			captionVisible = !captionVisible;
			int currentItem = pager.getCurrentItem();
			setFragmentCaption(currentItem, captionVisible, true);
			for (int position = 0; position < pagerAdapter.getCount(); position ++) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.getFragment(position);
				if (position == currentItem) {
					continue;
				}
				// getFragment may give null for pages not yet built; those pick up the flag
				// through setFragmentCaption when selected or scrolled to.
				if (fragment != null) {
					fragment.setCaptionVisible(captionVisible, false);
				}
			}
			break;	
		case R.id.set_as_wallpaper:
			setWallpaper(pager.getCurrentItem());
			break;
		default:
			// Common items go to ActionBarHelper first, then to super; handled becomes false only
			// when neither takes the item.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item))
					handled = false;				
			}
			break;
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
	protected void onResume() {
		super.onResume();	
		LifecycleHelper.onActivityResumed(this);
	}
	
	@Override
	protected void onPause() {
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
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (state != null) {
			// Read back in onCreate and onRestoreInstanceState, with true as the default.
			state.putBoolean("CaptionState", captionVisible);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// This runs after onCreate, so the flag it sets is the one the pages use from here on.
			captionVisible = state.getBoolean("CaptionState",  true);
		}
		super.onRestoreInstanceState(state);
	}
	
}
