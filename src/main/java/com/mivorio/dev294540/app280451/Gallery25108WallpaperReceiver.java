/*
 * Broadcast receiver that tells the gallery a wallpaper change finished, with a toast and a call
 * to onWallpaperSet, acting only while its settingWallpaper flag is set.
 */
package com.mivorio.dev294540.app280451;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class Gallery25108WallpaperReceiver extends BroadcastReceiver
{
	final Gallery25108 gallery;

	private Gallery25108WallpaperReceiver(Gallery25108 gallery)
	{
		this.gallery = gallery;
	}

	/**
	 * The byte argument is ignored; it lets classes in the package reach the private constructor.
	 */
	Gallery25108WallpaperReceiver(Gallery25108 gallery, byte unused)
	{
		this(gallery);
	}

	public void onReceive (Context context, Intent intent)
	{
		if (gallery.settingWallpaper)
		{
			gallery.showToast("Wallpaper set successfully.");
			gallery.onWallpaperSet();
		}
	}
}
