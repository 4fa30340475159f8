/*
 * Broadcast receiver that reports a finished wallpaper change to its content screen, with a toast
 * and a call to onWallpaperSet, acting only while that screen's wallpaperInProgress flag is set.
 */
package com.mivorio.dev294540.app280451;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class Gallery25113ContentReceiver extends BroadcastReceiver
{
	final Gallery25113_Content content;

	private Gallery25113ContentReceiver(Gallery25113_Content content)
	{
       this.content = content;
    }

	/**
	 * The byte argument is ignored; it lets classes in the package reach the private constructor.
	 */
	Gallery25113ContentReceiver(Gallery25113_Content content, byte unused)
	{
		this(content);
	}
   
    public void onReceive (Context context, Intent intent)
    {
    	if (content.wallpaperInProgress)
        {
    		content.showToast("Wallpaper set successfully.");
    		content.onWallpaperSet();
        }
    }
}
