/*
 * Feeds full-size photo pages to a view pager through FragmentStatePagerAdapter. getItem builds a
 * PhotoViewerFragment from three parallel resource arrays of file names, titles and captions, and
 * passes along the content screen's captionVisible flag and imageLoader. instantiateItem records
 * each live fragment in a map of weak references keyed by position, destroyItem clears that entry,
 * and getFragment reads it back.
 */
package com.mivorio.dev294540.app280451;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class Gallery25497PagerAdapter extends FragmentStatePagerAdapter
{
	final Gallery25497_Content content;

	/**
	 * Keys are boxed Integer positions; the weak references keep this map from holding destroyed
	 * fragments in memory.
	 */
	private Map fragmentCache = new HashMap();

	public Gallery25497PagerAdapter(Gallery25497_Content content, FragmentManager fm)
	{
        super(fm);
        
    	this.content = content;
    }

	/**
	 * Returns null when the position was never instantiated, was destroyed, or its fragment has
	 * been garbage collected.
	 */
	public final Fragment getFragment(int position)
	{
		Fragment fragment = null;
	    WeakReference weakRef = (WeakReference)fragmentCache.get(position);
	    
	    if (weakRef != null)
	    {
           	fragment = (Fragment)weakRef.get(); 
	    }
	    		    
	    return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		
	    WeakReference weakRef = (WeakReference)fragmentCache.get(position);
	    if (weakRef != null)
	    {
        	weakRef.clear();
	    }
	}
	
	@Override
    public int getCount()
	{
		Resources resources = content.getResources();
    	// The array is read again on each call; the titles and captions arrays need at least this
    	// many entries, or getItem indexes past their end.
    	return resources.getStringArray(R.array.Gallery25497_photo_files).length;
    }
    
	@Override
    public Fragment getItem(int position)
	{
		PhotoViewerFragment contentFragment = null;
        Resources resources = content.getResources();
        if(resources != null)
        {
        	String[] fileNames = resources.getStringArray(R.array.Gallery25497_photo_files);
        	String[] titles = resources.getStringArray(R.array.Gallery25497_photo_titles);
        	String[] captions = resources.getStringArray(R.array.Gallery25497_photo_captions);
            if(fileNames != null && titles != null && captions != null)
            {
            	String imagePath = "Gallery25497/gallery_280451_294540_25497/" + fileNames[position];
            	contentFragment = PhotoViewerFragment.newInstance(imagePath, titles[position],captions[position], content.captionVisible, content.imageLoader);
            }
        }
        return contentFragment;
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The superclass can hand back a fragment it already holds instead of calling getItem, so
		// the cache is refreshed here in both cases.
		Object obj = super.instantiateItem(container, position);
	    
		if (obj != null)
	    {
		    // getItem creates only PhotoViewerFragment instances, so the cast holds for the
		    // objects it builds.
		    PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
		    WeakReference weakRef = (WeakReference)fragmentCache.get(position);
		    if (weakRef != null)
		    {
        		// The old reference for this position is cleared before it is replaced, so a stale
        		// fragment from an earlier instantiation is no longer reachable through the map.
        		weakRef.clear();
		    }
		    
	        fragmentCache.put(position, new WeakReference(fragment));
		}
		
		return obj;		
	}
}
