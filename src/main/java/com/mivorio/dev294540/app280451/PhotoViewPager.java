package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager. A zoomed photo pans before the pager swipes (ViewPager asks the page's
 * views canScrollHorizontally).
 */
public class PhotoViewPager extends ViewPager {
	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Brings every photo the pager holds back to scale 1.
	 */
	public void resetZoom() {
		for (int i = 0; i < getChildCount(); i++) {
			View photo = getChildAt(i).findViewById(R.id.photo);
			if (photo instanceof ImageViewTouch) {
				((ImageViewTouch) photo).currentScale = 1f;
				((ImageViewTouch) photo).zoomTo(1f, photo.getWidth() / 2f, photo.getHeight() / 2f);
			}
		}
	}
}
