/*
 * Builds the about AlertDialog, titled with app_name and showing about_text, with a single OK
 * button that just dismisses it.
 */
package com.mivorio.dev294540.app280451;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The about dialog, dialog id 0 on every screen.
 */
public final class DialogFactory {
	public static Dialog createAboutDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
