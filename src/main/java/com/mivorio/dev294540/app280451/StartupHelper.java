package com.mivorio.dev294540.app280451;

import android.app.Activity;
import android.content.Context;

/**
 * Run at the end of each screen's onCreate: hands the application context to the helpers that
 * are called without one.
 */
public final class StartupHelper {
	static Context appContext;

	public static void initialize(Activity activity) {
		appContext = activity.getApplicationContext();
	}
}
