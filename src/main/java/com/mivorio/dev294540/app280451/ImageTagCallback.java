/*
 * Sets a loaded drawable on an image view only while the view still exists and its String tag
 * matches the requested URL, ignoring case, so a view that was since retagged keeps its image.
 */
package com.mivorio.dev294540.app280451;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageTagCallback implements ImageCallback {
    /**
     * The soft reference lets the view be reclaimed while a load is pending; when get returns
     * null, the update is skipped.
     */
    private final SoftReference<ImageView> viewRef;
    private final String url;

    public ImageTagCallback(ImageView view, String url) {
        viewRef = new SoftReference<ImageView>(view);
        this.url = url;
    }

    @Override
    public final void onImageLoaded(BitmapDrawable drawable) {
        ImageView view = viewRef.get();
        if(view != null) {
			Object imgTag = view.getTag();
			if(imgTag != null && imgTag instanceof String) {
            	String taggedUrl = (String)imgTag;
			    if(taggedUrl != null ? taggedUrl.equalsIgnoreCase(url) : true) {
				    view.setImageDrawable(drawable);
                    // With the tag cleared, any later callback for the same URL fails the
                    // instanceof check and does nothing.
                    view.setTag(null);
			    }
            }
        }
    }
}
