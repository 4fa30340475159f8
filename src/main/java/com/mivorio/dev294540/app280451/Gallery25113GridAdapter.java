/*
 * Supplies the thumbnail cells of a gallery grid. The constructor reads the list of thumbnail file
 * names from resources once, so getCount is that list's length and a position indexes it directly.
 * getView either inflates a new cell or reuses a recycled one, keeps the ImageView in a holder
 * stored as the cell's tag, and asks the ImageLoader for the thumbnail. A drawable returned at
 * once is shown immediately; otherwise the ImageView keeps its path as a tag and a callback built
 * with the same path is handed to the loader.
 */
package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class Gallery25113GridAdapter extends BaseAdapter
{
	final Gallery25113 gallery;

	private Context context;
	private ImageLoader imageLoader = null;
    private final LayoutInflater inflater;    
    /**
     * Resource id of the string array of thumbnail names; each name is appended to the folder
     * prefix built in getView.
     */
    int indexArrayId = R.array.Gallery25113_photo_index_files;
    Resources resources;
    String[] indexFiles;
    
    
    public Gallery25113GridAdapter(Gallery25113 gallery, Context context)
    {
        super();
        
    	this.gallery = gallery;
    	
    	// resources depend on the gallery, so they are read once it is set
    	resources = gallery.getResources();
    	indexFiles = resources.getStringArray(indexArrayId);
        
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.create(context);
    }
    
    @Override
    public int getCount()
    {
    	return indexFiles.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Items are addressed only by position, so no data object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View view = null;
    	// A negative position skips all work and returns a null view.
    	if(position >= 0)
    	{
	    	if(convertView == null)
	    	{
	    		if(inflater != null)
	    		{
	                // Inflation happens only when there is no recycled view, and attachToRoot is
	                // false because the grid adds the cell itself.
	                view = inflater.inflate(R.layout.index_grid_entry, parent, false);
	                
	            	if(view != null)
	            	{
	            		Gallery25113ThumbnailHolder holder = new Gallery25113ThumbnailHolder();
	            		
	            		holder.thumbnail = (ImageView)(view.findViewById(R.id.thumbnail));
	            		// Cells are square, with a side of mGalleryItemSize pixels taken from the
	            		// gallery.
	            		holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(gallery.mGalleryItemSize, gallery.mGalleryItemSize));
	            		
	    				view.setTag(holder);
	            	}
	    		}
	    	}
	    	else
	    	{
	    		view = convertView;
	    	}
	    	
	    	if(view != null)
	    	{
	    		// A recycled cell still carries the holder it was given when inflated, so the
	    		// ImageView lookup is not repeated.
	    		Gallery25113ThumbnailHolder holder = (Gallery25113ThumbnailHolder)(view.getTag());
	    		if(holder != null)
	    		{
	    			if(holder.thumbnail != null)
	    			{
	    				// Example: the index entry "a.jpg" gives the path
	    				// "Gallery25113/gallery_280451_294540_25113/a.jpg".
	    				String filePath = "Gallery25113/gallery_280451_294540_25113/" + indexFiles[position];
	    				
	    				ImageTagCallback callback = new ImageTagCallback(holder.thumbnail, filePath);
	    				
	    				// The path is set as the ImageView's tag before the load starts and
	    				// matches the path given to the callback.
	    				holder.thumbnail.setTag(filePath);
	    				
		            	BitmapDrawable d = imageLoader.loadDrawable(filePath, callback);
		            	if(d != null)
		            	{
		            		holder.thumbnail.setImageDrawable(d);
		            		// A drawable returned at once needs no callback, so the path tag is
		            		// cleared; on a null result the tag stays set.
		            		holder.thumbnail.setTag(null);
		            	}	    				
	    			}
	    		}
	    	}
    	}
        return view;
    }
}
