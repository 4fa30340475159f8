/*
 * Keeps a grid cell's ImageView so that recycled cells can reach it through their tag.
 */
package com.mivorio.dev294540.app280451;

import android.widget.ImageView;

final class Gallery25108ThumbnailHolder
{
	ImageView thumbnail = null;
}
