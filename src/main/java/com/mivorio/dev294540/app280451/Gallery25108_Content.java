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
 * Full-screen pager over the photos listed in Gallery25108_photo_files. The only state kept across
 * recreation is caption visibility, stored under "CaptionState" and read back with a default of
 * true. The wallpaper receiver is registered in onCreate and unregistered in onDestroy.
 */
public class Gallery25108_Content extends SherlockFragmentActivity implements
    ViewPager.OnPageChangeListener
{

    //******************** Member Variables ********************//

    // Theme Handling
    int                             themeId = -1;

    // View pager control
    PhotoViewPager                  pager;                    // Used to display all the photos
    /**
     * Created in onCreate. Every index check in this class uses adapter.getCount() as the
     * exclusive upper bound.
     */
    Gallery25108PagerAdapter        adapter;

    // Flag indicating how the adapter working index should be set on startup.
    private boolean             useIntentIndex = true;    // true to read the index from
                                                        // the intent, false
                                                        // to use previous index.

    // Internal flags used to alter the operation and options of this application. Determined by
    // device/hardware/security capabilities.
    private boolean             canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * canShare is fixed at true, so the share-removal branches below only take effect if this
     * changes.
     */
    private boolean             canShare = true;
    /**
     * Fixed at true, so the captions menu item is kept. captionVisible below copies this value at
     * construction.
     */
    private boolean             defaultCaptionVisible = true;

    // Helper objects used to share functionality across android classes.
    private final BroadcastReceiver wallpaperReceiver = new Gallery25108ContentReceiver(this, (byte) 0);
    private Toast               toast = null;
    private ShareActionProvider shareProvider = null;
    private PhotoHolder holder = null;

    // Used keep track of the state of various aspects of the app.
    boolean                     wallpaperInProgress = false;
    /**
     * Java initialises fields top to bottom, so defaultCaptionVisible must stay declared above
     * this line or captionVisible would start false.
     */
    boolean                     captionVisible = defaultCaptionVisible;
    
    // Loads the photos of the pages.
    ImageLoader                    imageLoader = null;


    //******************** Helper Functions ********************//

    /***
     * Helper function used to update a single pagers caption visibility state when the
     * captions visibility is altered.
     * @para int index : Index of the pager which is to be updated.
     * @para boolean captVisible : True if caption is to be made visible, false to hide.
     * @return None.
     ***/
    private void updateFragment(int index, boolean captVisible, boolean animate)
    {
        // First make sure we have a valid index.
        if ((index >= 0) && (index < adapter.getCount())) {
            // Now update the current selected photo viewer pager.
            PhotoViewerFragment currentFragment =
                (PhotoViewerFragment )adapter.instantiateItem(pager, index);
            // The cast assumes every page the adapter produces is a PhotoViewerFragment. The
            // bounds check above drops out-of-range indexes such as position + 1 on the last page.
            if (currentFragment != null) {
                // animate is true only from the captions menu toggle. The page-change callbacks
                // pass false.
                currentFragment.setCaptionVisible(captVisible, animate);
            }
        }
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
                    // One toast is created with empty text and reused for every message, so
                    // repeated calls update a single toast instead of stacking several.
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                // Now actually show the toast if we have an object to work with.
                if (toast != null) {
                    toast.setText(messageStr);
                    toast.show();
                }
            }
    }

    /***
     * Helper function used to create a new share intent used to allow the user to select
     * an option to share a photo with another application.
     * @para int position : Index of the photo to be shared.
     * @return Intent : Intent object conforming to the standard intent share contract, or null
     * if the photo has no path.
     ***/
    private Intent createShareIntent(int position)
    {
        // Returns null when sharing is off or the photo has no path, so callers must handle null.
        Intent shareIntent = null;
        if (canShare) {
            // Build the intent that is sent to sharing applications(such as bluetooth, email)
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is always image/jpeg, whatever the file extension.
            shareIntent.setType("image/jpeg");

            // Create attach with a provider URI so it can be sent to another application
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                String URIContent = "content://com.mivorio.dev294540.app280451.provider.FileAssetProvider/" +
                                        photoPath;
                Uri myUri = Uri.parse(URIContent);
                
                shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
            }
            else {
                // The half-built intent is dropped so callers get null rather than a send intent
                // with no stream.
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    /***
     * Helper function used to create an intent chooser used to launch a share intent.
     * @para int position : Index of the photo to be shared.
     * @return Intent : Intent object conforming to the standard intent chooser contract.
     ***/
    private Intent createShareChooser(int position)
    {
        // Stays null unless sharing is on and a share intent could be built. Otherwise the send
        // intent is wrapped in a chooser titled share_using.
        Intent chooserIntent = null;
        if (canShare) {
            // The following is for setting up the photo share portion
            chooserIntent = createShareIntent(position);
            if (chooserIntent != null) {
                // Will prompt the user with a list of possible applications to use for sharing.
                chooserIntent = Intent.createChooser(chooserIntent, getString(R.string.share_using));
            }
        }

        return chooserIntent;
    }

    /***
     * Helper function used to return the full path of the photo.
     * @para int index : Index of the photo.
     * @return String : Full path of the photo.
     ***/
    private String getPhotoPath(int index)
    {
        // Get a array of strings containing all the photos names in this photo gallery.
        String[] photosList = getResources().getStringArray(R.array.Gallery25108_photo_files);
        
        // Now make sure we have a valid index and the filename is valid.
        String photoPath = "";
        // Out-of-range indexes give "", which every caller treats as no photo. A valid name is
        // prefixed with the asset folder, so "x.jpg" becomes
        // "Gallery25108/gallery_280451_294540_25108/x.jpg".
        if ((index >= 0) &&
            (index < photosList.length) &&
            !"".equals(photosList[index])) {
            
            // Now determine full path of file.
            photoPath = "Gallery25108/gallery_280451_294540_25108/" + photosList[index];
        }
        
        return photoPath;
    }

    /***
     * Helper function used to set the wallpaper with an image.
     * @para int index : Index of the photo to be used to set the wallpaper.
     * @return None.
     ***/
    private void setWallpaper(int index)
    {
        // First make sure we have a wallpaper this device supports.
        if (this.canSetWallpaper) {
            // Get the full path of photo we wish to set the wallpaper with.
            String wallpaperPath = getPhotoPath(index);
            if (wallpaperPath != "") {
                // wallpaperInProgress is set before the asset is opened. This method clears it
                // only on IOException; on success it stays true.
                try {
                    // Open the photo, and provide it to the wallpaper manager.
                    wallpaperInProgress = true;
                    // The path is relative to the app's assets, the same string the share URI is
                    // built from.
                    try (InputStream wallpaperStream = getResources().getAssets().open(wallpaperPath)) {
                        // The BroadcastReceiver(wallpaperReceiver) is notified when the
                        // wallpaper has changed.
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


    //******************** Overridden Activity Functions ********************//

    // Page change listener functions.
    @Override
    public final void onPageSelected(int position) {
        // Reset the zoom of the pager for the newly selected page.
        pager.resetZoom();

        // Set the caption visibility of the newely selected photo with the appropriate visibility.
        updateFragment(position, captionVisible, false);

        // Reset the share provider to use when there is a change in the photo index.
        if (shareProvider != null) {
            // The intent is rebuilt from the pager's current item, not the position argument. It
            // may be null when that photo has no path.
            shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
        }
    }

    /**
     * Both position and position + 1 get the current caption state. updateFragment ignores
     * position + 1 past the last page.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Set the caption visibility of the current and the next photo.
        updateFragment(position, captionVisible, false);
        updateFragment(position + 1, captionVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public void onBackPressed() { 
        
        // LifecycleHelper runs before super.onBackPressed, which by default finishes the activity.
        LifecycleHelper.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The target photo is the pager's current item, not the menu item, because onCreateContextMenu
     * adds every item with id 0.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean itemSelected = false;
        int position = pager.getCurrentItem();
        
        // First make sure we have a valid index.
        if (position != -1) {
            // Group ids match onCreateContextMenu: 1 sets the wallpaper, 3 shares, 2 is accepted
            // with no action, and anything else goes to super.
            switch(item.getGroupId()) {
                case 1: {
                    // In this case, they pressed the option to set the photo as the
                    // devices wallpaper.
                    // This option is only allowed if the device supports wallpaper.
                    if (canSetWallpaper) {
                        setWallpaper(position);
                    }
                    // Reported as handled even when wallpaper is not allowed, so the selection
                    // never reaches super.
                    itemSelected = true;
                    break;
                }
                // This is the picture share option.
                case 3: {
                    // We build an intent for sharing using the ACTION_SEND request.
                    if (canShare) {
                        // Now create a chooser and launch the intent.
                        Intent chooserIntent = createShareChooser(position);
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
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Load the content containing the fragment we plan to work with.
        setContentView(R.layout.photo_viewer);
        
        // Configure the action bar and set its title.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configureActionBar(bar, true);
            ActionBarHelper.setActionBarTitle(bar, "صور  في عيتا الشعب");
        }
        
        // Now determine whether or not the user had made the caption visible before
        // restoring the activity.
        if (savedInstanceState != null) {
            // Restore private data.
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            // No data to restore, use the default caption visibility.
            captionVisible = defaultCaptionVisible;
        }
        
        //***** Start Photo Viewing Fragment Logic
        
        // Initialize the loader of the page photos.
        imageLoader = ImageLoader.create(this);
        
        // Now create the wallpaper changed BroadcastReceiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so both calls must stay together.
        registerReceiver(wallpaperReceiver, filter);
        
        // Now we have to initialize our pager adapter and attach the adapter to the ViewPager.
        adapter = new Gallery25108PagerAdapter(this, getSupportFragmentManager());
        // The photo_viewer layout must hold a PhotoViewPager with id pager, or the cast or the
        // calls below fail.
        pager = (PhotoViewPager)findViewById(R.id.pager);
        
            // Set the page margin and set the adapter after we know what they are.
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20,
                getResources().getDisplayMetrics());
            
            // pageMargin is 20dp in pixels, so a display density of 1.5 gives 30 px.
            pager.setPageMargin(pageMargin);
            // The adapter is attached before the starting index is applied below, so the pager has
            // pages to move to.
            pager.setAdapter(adapter);
            
            // Setup the listener to handle any page changes.
            pager.setOnPageChangeListener(this);
            
            // Determine if we need to use the activity intent to know what photo to start with.
            if (useIntentIndex) {
                // Now we have to figure which photo was requested.
                int startingIndex = -1;
                
                // Here we read the extras Bundle, if there is one, to determine which
                // photo was requested.
                Bundle inputExtras = getIntent().getExtras();
                // If the extras or the "index_position" key are missing, -1 is kept and the pager
                // stays on its first page. Only -1 is filtered; any other value goes to the pager
                // unchanged.
                if (inputExtras != null) {
                    // We provide a default value of -1 so we can easily determine if we got
                    // valid data.
                    startingIndex = inputExtras.getInt("index_position", -1);
                }
                
                // Finally, now make sure the index is valid and update the pager to that new
                // index.
                if (startingIndex != -1) {
                    pager.setCurrentItem(startingIndex);
                }
            }
        
        //***** End Photo Viewing Fragment Logic

        // Load the advertisement
        LifecycleHelper.addAdView(this, (LinearLayout) findViewById(R.id.photoAdHolder), AdPosition.UP);

        // Make sure to initialize the code
        StartupHelper.initialize(this);
    }

    /**
     * Every item uses id 0. The photo is taken from the pager when an item is selected. Group 2 is
     * never added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // First create the context menu title.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Determine the list of menu items the user can take action on and
        // add them to the menu.
        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);

    }

    /**
     * Dialog 0 is the one opened by showDialog(0) from the about menu item.
     */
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        // Items are removed after inflation, so these ids must exist in photo_viewer_options_menu.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null) {
            // Remove the captions option when captions are not visible by default.
            if (!defaultCaptionVisible) {
                menu.removeItem(R.id.captions);
            }
            
            // If the device does not support sharing, then we need to remove the option from
            // the menu.
            if (!canShare) {
                menu.removeItem(R.id.share);
            }
            
            // If the device does not support wallpaper, then we need to remove the option from
            // the menu.
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

            // register rate and theme menu items
            ActionBarHelper.inflateCommonMenu(inflater, menu);
        }
        
        // Get the MenuItem for the ShareActionProvider.
        com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
        // If sharing was removed above, shareItem is null and shareProvider stays null, so page
        // changes skip the provider.
        if (shareItem != null) {
            // The cast assumes the share item in the menu resource declares a ShareActionProvider.
            shareProvider = (ShareActionProvider)shareItem.getActionProvider();
            
            // Updated the location of the file share history
            shareProvider.setHistoryFileName("share_history.xml");
            
            // Now initialize the provider
            if (shareProvider != null) {
                shareProvider.setShareIntent(createShareIntent(pager.getCurrentItem()));
            }
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {        
        LifecycleHelper.onActivityDestroyed();
        super.onDestroy();
        // Now unregister the wallpaper changed Broadcast receiver.
        unregisterReceiver(wallpaperReceiver);
    }
            
            
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        // Starts true, so every case handled here reports the selection as consumed.
        boolean itemSelected = true;
        
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.share:
                //**************** Start Sharing Activity
                startActivity(createShareChooser(pager.getCurrentItem()));
                break;

            case R.id.captions:
                //**************** Start Captions Menu Select
                // Change the caption visibility flag to the opposite state.
                if (captionVisible) {
                    captionVisible = false;
                }
                else {
                    captionVisible = true;
                }

                // Now alter the caption visibility of the selected pager immediately, and set
                // the caption visibility of all other pages.
                int pagerCurrentIndex = pager.getCurrentItem();
                // The visible page is updated with animate true. Other pages get false.
                PhotoViewerFragment srcFragment = null;
                updateFragment(pagerCurrentIndex, captionVisible, true);
                for(int index = 0; index < adapter.getCount(); index++) {
                    // Pages with no fragment yet are skipped. They pick up captionVisible when
                    // updateFragment later reaches their index.
                    srcFragment = (PhotoViewerFragment )adapter.getFragment(index);
                    if ((index != pagerCurrentIndex) && (srcFragment != null)) {
                        srcFragment.setCaptionVisible(captionVisible, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                //*************** Start Set Menu Select
                setWallpaper(pager.getCurrentItem());
                break;
            
            case R.id.about:
                showDialog(0);
                break;

            // Items not matched above go first to ActionBarHelper, which covers the items added in
            // onCreateOptionsMenu, and only then to super.
            default:
                //Handle any action bar items we may have added
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    //Handle any menu items added by super classes we may have
                    itemSelected = super.onOptionsItemSelected(item);
                }
                break;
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
    protected void onPrepareDialog(int DialogID, Dialog dialog)
    {
        super.onPrepareDialog(DialogID, dialog);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        
        // Uses the same key and default as onCreate, so both paths give the same value.
        if (savedInstanceState != null) {
            // Restore private data.
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Written after super so the entry is saved with the rest of the state. It is read back by
        // onCreate and onRestoreInstanceState.
        if (savedInstanceState != null) {
            // Save caption visibility value.
            savedInstanceState.putBoolean("CaptionState", captionVisible);
        }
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
}
