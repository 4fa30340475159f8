/*
 * Static helpers that every screen calls to set up its action bar. The chosen colour is stored as
 * an int in one private preferences file: the theme chooser writes it, and getThemeColor and
 * refreshThemeColor read it back. inflateCommonMenu adds the common menu, and handleMenuItem
 * dispatches its items, returning whether it used the item so the screen can fall back to its own
 * handling. Picking a colour saves it first and then paints the current bar, so other screens see
 * the new colour when they refresh.
 */
package com.mivorio.dev294540.app280451;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of every screen: home-as-up, the title, the colour the user chose (0 while none is
 * chosen) and the common menu (about, rate, theme).
 */
public final class ActionBarHelper {
	/**
	 * Name of the private preferences file that holds the chosen colour under KEY_COLOR.
	 */
	static final String PREFS = "com.mivorio.dev294540.app280451.Theme";
	static final String KEY_COLOR = "color";

	public static int getThemeColor(Context context) {
		// Returns 0 when nothing is saved. A chosen colour that parses to 0 (fully transparent
		// black) is treated the same as no choice.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_COLOR, 0);
	}

	public static void configureActionBar(ActionBar bar, boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void applyThemeColor(ActionBar bar, int color) {
		// A null bar, as on a screen without a Sherlock bar, or colour 0 leaves the bar's own
		// background in place.
		if (bar != null && color != 0) {
			bar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}

	/**
	 * Re-applies the saved choice, which may have changed on another screen since color was read.
	 */
	public static void refreshThemeColor(ActionBar bar, int color) {
		if (bar != null) {
			int saved = getThemeColor(bar.getThemedContext());
			// The saved colour wins, and the passed colour is used only while nothing is saved.
			// For example, saved 0 with color 0xFF3366CC paints 0xFF3366CC.
			applyThemeColor(bar, saved != 0 ? saved : color);
		}
	}

	public static void setActionBarTitle(ActionBar bar, String title) {
		bar.setTitle(title);
	}

	public static void inflateCommonMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_menu, menu);
	}

	/**
	 * Returns false for an item that is not one of the common menu's.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.finish();
				return true;
			case R.id.about:
				// Opens the activity's managed dialog 0, which the activity has to build in its
				// own onCreateDialog.
				activity.showDialog(0);
				return true;
			case R.id.rate:
				activity.startActivity(new Intent(Intent.ACTION_VIEW, getStoreUri(activity)));
				return true;
			case R.id.theme:
				showThemeChooser(activity);
				return true;
			default:
				return false;
		}
	}

	static Uri getStoreUri(Context context) {
		// The Amazon store gets its own scheme; any other store result falls back to the market
		// link. Both end with this app's package name.
		String prefix = StoreType.detectStore() == StoreType.AMAZON_APP_STORE
				? "amzn://apps/android?p=" : "market://details?id=";
		return Uri.parse(prefix + context.getPackageName());
	}

	private static void showThemeChooser(final Activity activity) {
		// Looked up once per chooser. Entry which of theme_colors must line up with entry which of
		// theme_names, or the wrong colour is saved.
		final String[] colors = activity.getResources().getStringArray(R.array.theme_colors);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.menu_theme)
				.setItems(R.array.theme_names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int color = Color.parseColor(colors[which]);
						// apply writes in the background, so the bar may be painted before the
						// value reaches disk.
						activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
								.putInt(KEY_COLOR, color).apply();
						// Only the two Sherlock activity types have a support action bar. For any
						// other activity bar is null, so only the preference changes.
						ActionBar bar = activity instanceof SherlockActivity
								? ((SherlockActivity) activity).getSupportActionBar()
								: activity instanceof SherlockFragmentActivity
								? ((SherlockFragmentActivity) activity).getSupportActionBar() : null;
						applyThemeColor(bar, color);
					}
				})
				.show();
	}
}
