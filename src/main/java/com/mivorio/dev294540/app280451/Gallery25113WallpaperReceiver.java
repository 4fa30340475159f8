/*
 * Broadcast receiver that tells the gallery a wallpaper change finished, with a toast and a call
 * to onWallpaperSet, acting only while its wallpaperInProgress flag is set.
 */
package com.mivorio.dev294540.app280451;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class Gallery25113WallpaperReceiver extends BroadcastReceiver
{
	final Gallery25113 gallery;

	private Gallery25113WallpaperReceiver(Gallery25113 gallery)
	{
		this.gallery = gallery;
	}

	/**
	 * The byte argument is ignored; it lets classes in the package reach the private constructor.
	 */
	Gallery25113WallpaperReceiver(Gallery25113 gallery, byte unused)
	{
		this(gallery);
	}

	public void onReceive (Context context, Intent intent)
	{
		if (gallery.wallpaperInProgress)
		{
			gallery.showToast("Wallpaper set successfully.");
			gallery.onWallpaperSet();
		}
	}
}
