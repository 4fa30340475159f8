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

/**
 * Grid of the photos in Gallery25113_photo_files. A long-press menu item carries the pressed grid
 * position as its item id, and that id is used directly as the photo index.
 */
public class Gallery25113 extends SherlockActivity {

	//******************** Member Variables ********************//

    // Theme Handling
    int themeColor = -1;           // Tag which remembers the current them selected.

	// Grid view UI to display all images
    private int lastPosition = -1;
	Gallery25113GridAdapter adapter;
	/**
	 * Set in onCreate from the display size; zero until then.
	 */
	int mGalleryItemSize = 0;
	private int mNumGridColumns = 0;

	// Internal flags used to alter the operation and options of this application. Determined by
	// device/hardware/security capabilities.
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean canShare = true;

	// Helper objects used to share functionality across android classes.
	private Toast toast = null;
	private final BroadcastReceiver wallpaperReceiver = new Gallery25113WallpaperReceiver(this, (byte) 0);

	// Used keep track of the state of various aspects of the app.
	boolean wallpaperInProgress = false;


	//******************** Helper Functions ********************//

	/***
	 * Helper function used to return the full path of the photo.
	 * @para int index : Index of the photo.
	 * @return String : Full path of the photo.
	 ***/
	private String getPhotoPath(int index) {
		// Get a array of strings containing all the photos names in this photo gallery.
		String[] photosList = getResources().getStringArray(R.array.Gallery25113_photo_files);

		// Now make sure the filename is valid.
		String photoPath = "";
		// There is no bounds check, so index must lie within the photo_files array or this throws
		// ArrayIndexOutOfBoundsException.
		if (!"".equals(photosList[index])) {
			// Now determine full path of file.
			photoPath = "Gallery25113/gallery_280451_294540_25113/" + photosList[index];
		}

		return photoPath;
	}

	void onWallpaperSet() {
		wallpaperInProgress = false;
	}

	/***
	 * Helper function used to display toasts with string to identifiers.
	 * @para String messageStr : Message to be displayed.
	 * @return None.
	 ***/
	void showToast(String messageStr) {
		// Make sure we only display a toast with a valid message.
		if ((messageStr != null) && (messageStr.length() > 0)) {
			// If this is the first time we are displaying a toast, create on now.
			if (toast == null) {
				// One toast is reused for every message, so repeated calls update it rather than
				// stack new ones.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			// Now actually show the toast if we have an object to work with.
			if (toast != null) {
				toast.setText(messageStr);
				toast.show();
			}
		}
	}


	//******************** Overridden Activity Functions ********************//

	// Overridden activity functions.
	@Override
	public void onBackPressed() {

		LifecycleHelper.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean itemSelected = false;
		// The item id is the grid position given as info.position in onCreateContextMenu, not a
		// menu identifier.
		int position = item.getItemId();

		// First make sure we have a valid index.
		if (position != -1) {
			switch(item.getGroupId()) {
				// Group ids match onCreateContextMenu: 1 sets the wallpaper, 3 shares, 2 is
				// accepted with no action.
				case 1: {
					// In this case, they pressed the option to set the photo as the
					// devices wallpaper.
					// This option is only allowed if the device supports wallpaper.
					if (canSetWallpaper) {
						if (canSetWallpaper) {
							// Get the full path of photo we wish to set the wallpaper with.
							String wallpaperPath = getPhotoPath(position);
							if (wallpaperPath != "") {
								try {
									// Open the photo, and provide it to the wallpaper manager.
									wallpaperInProgress = true;
									// wallpaperInProgress is cleared only on IOException. On
									// success it stays true.
									try (InputStream wallpaperStream = getResources().getAssets().open(wallpaperPath)) {
										// The BroadcastReceiver (wallpaperReceiver) is notified when
										// the wallpaper has changed.
										WallpaperManager.getInstance(this).setStream(wallpaperStream);
									}

								} catch (IOException e) {
									// An error occurred, inform the user the wallpaper was not set.
									wallpaperInProgress = false;
									showToast("Failed to set wallpaper.");
								}
							}
						}

					}
					itemSelected = true;
					break;
				}
				case 3: {
					// We build an intent for sharing using the ACTION_SEND request.
					if (canShare) {
						Intent chooserIntent = null;
						if (canShare) {
							Intent shareIntent = null;
							if (canShare) {
								// Build the intent that is sent to sharing applications(such as bluetooth, email)
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("image/jpeg");

								// Create attach with a provider URI so it can be sent to another application
								String photoPath = getPhotoPath(position);
								if (photoPath != "") {
									// For a file name "x.jpg" this gives the provider authority
									// followed by
									// "Gallery25113/gallery_280451_294540_25113/x.jpg".
									String URIContent =
											"content://com.mivorio.dev294540.app280451.provider.FileAssetProvider/"
											+ photoPath;
									Uri myUri = Uri.parse(URIContent);

									shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
								}
								else {
									shareIntent = null;
								}
							}
							// Null here means the photo had no path, and then no chooser is
							// started.
							chooserIntent = shareIntent;
							if (chooserIntent != null) {
								// Will prompt the user with a list of possible applications to use for sharing.
								chooserIntent = Intent.createChooser(chooserIntent, getString(R.string.share_using));
							}
						}

						if (chooserIntent != null) {
							// Fire off the share request.
							startActivity(chooserIntent);
						}
					}
					itemSelected = true;
					break;
				}
				case 2: {
					// Nothing to do, the selection is reported as handled.
					itemSelected = true;
					break;
				}
				default: {
					itemSelected = super.onContextItemSelected(item);
				}
			}
		}
		else {
			itemSelected = super.onContextItemSelected(item);
		}

		return itemSelected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the content containing the grid view.
		setContentView(R.layout.photo_index_gallery25113);

		// Now create the wallpaper changed BroadcastReceiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy. Both calls must stay together.
		registerReceiver(wallpaperReceiver, filter);

		// Get the current theme id
		if (themeColor == -1)
			themeColor = ActionBarHelper.getThemeColor(this);

		// Display the default action bar
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.configureActionBar(bar, false);
			ActionBarHelper.applyThemeColor(bar, themeColor);
		}

		// Determine the grid item size which will be the same for all columns.
		GridView gridView = (GridView) findViewById(R.id.gridview);
		if (gridView != null) {
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
					getDefaultDisplay();

			// The cell edge is the smaller of a third of the width and a third of the height, so
			// at least three columns fit across. The display must be at least 3 px in each
			// dimension, or the divisions below divide by zero.
			int wItemSize = display.getWidth()/3;
			int hItemSize = display.getHeight()/3;
			mGalleryItemSize = Math.min(wItemSize, hItemSize);
			mNumGridColumns = display.getWidth()/mGalleryItemSize;
			if (mNumGridColumns < ((double)display.getWidth() /mGalleryItemSize))
				mNumGridColumns++;

			// Each item is 4 px narrower than its column. For 1080x1920 this gives 3 columns of
			// 1080/3 - 4 = 356.
			mGalleryItemSize = display.getWidth() / mNumGridColumns - 4;

			// Now create the grid adapter and attach it to the grid view.
			adapter = new Gallery25113GridAdapter(this, this);
			// The column count is set before the adapter is attached.
			gridView.setNumColumns(mNumGridColumns);
			gridView.setAdapter(adapter);

			// Now set the context menu for this photo gallery
			if (canSetWallpaper || canShare)
				registerForContextMenu(gridView);

			// Handle presses on the photo thumbnails of the grid view.
			gridView.setOnItemClickListener(new Gallery25113ClickListener(this));
		}

		// Load the advertisement
		LifecycleHelper.addDefaultAdView(Gallery25113.this, (LinearLayout) findViewById(R.id.contentLayout));

		// Make sure to initialize the code
		StartupHelper.initialize(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// This context menu is used with long clicking photos on the grid view.
		//
		// For this photo gallery, we will allow the user to:
		//
		//    *) Set the photo as the devices wallpaper.
		//    *) Share the photo.
		//

		// First create the context menu title.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The cast holds because the menu is registered only on gridView, whose menu info is
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Now add the appropriate menu item options.
		if (canSetWallpaper)
			menu.add(1, info.position, 0, R.string.photo_context_menu_wallpaper);
		// The pressed position is stored as the item id so onContextItemSelected knows which photo
		// to act on.
		if (canShare)
			menu.add(3, info.position, 0, R.string.photo_context_menu_share);
	}

	@Override
	protected Dialog onCreateDialog(int DialogID)
	{
		Dialog dialog;

		switch(DialogID) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(DialogID);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Get a menu inflater, then add the menu items.
		MenuInflater inflater = getSupportMenuInflater();
		if (inflater != null) {
			// Now add the menu item for selecting a new style and registering the app
			ActionBarHelper.inflateCommonMenu(inflater, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		LifecycleHelper.onActivityDestroyed();
		super.onDestroy();

		// Now unregister the wallpaper changed Broadcast receiver.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean itemSelected = true;
		// Handle item selection
		if (!ActionBarHelper.handleMenuItem(this, item)) {
			// Handle any menu items added by super classes we may have
			itemSelected = super.onOptionsItemSelected(item);
		}

		return itemSelected;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.beforeActivityPaused();
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int DialogID, Dialog dialog){
		super.onPrepareDialog(DialogID, dialog);
	}

	@Override
	protected void onResume(){
		super.onResume();

		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted();

		// Re-apply the current color theme
		ActionBarHelper.refreshThemeColor(getSupportActionBar(), themeColor);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.onActivityStopped(this);
	}
}
