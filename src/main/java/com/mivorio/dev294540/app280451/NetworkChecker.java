package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network, asked of the connectivity service through the context the
 * app handed StartupHelper; before it has one, there is taken to be none.
 */
final class NetworkChecker {
	static boolean isConnected() {
		if (StartupHelper.appContext == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) StartupHelper.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
