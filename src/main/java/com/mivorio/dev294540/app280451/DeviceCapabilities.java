package com.mivorio.dev294540.app280451;

import android.app.WallpaperManager;

/**
 * Whether this device refuses a new wallpaper. Until a screen has started there is no context to
 * ask, and the wallpaper is taken as allowed.
 */
public final class DeviceCapabilities {
	public static boolean isWallpaperRestricted() {
		if (StartupHelper.appContext == null) {
			return false;
		}
		WallpaperManager manager = WallpaperManager.getInstance(StartupHelper.appContext);
		return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
	}
}
