package com.mivorio.dev294540.app280451;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that accept the share intent, most chosen first. The choices are kept, one
 * component name a line, in the private file named by the history file name; there is one model
 * per history file.
 */
final class ActivityChooserModel {
	private static final Map<String, ActivityChooserModel> models = new HashMap<String, ActivityChooserModel>();

	private final Context context;
	private final String historyFileName;
	private final List<String> history = new ArrayList<String>();
	private final List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
	private Intent intent;
	private HistoryListener historyListener;

	private ActivityChooserModel(Context context, String historyFileName) {
		this.context = context;
		this.historyFileName = historyFileName;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(historyFileName), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				history.add(line);
			}
			in.close();
		} catch (IOException e) {
			// no history yet
		}
	}

	static ActivityChooserModel get(Context context, String historyFileName) {
		synchronized (models) {
			ActivityChooserModel model = models.get(historyFileName);
			if (model == null || model.context != context.getApplicationContext()) {
				model = new ActivityChooserModel(context.getApplicationContext(), historyFileName);
				models.put(historyFileName, model);
			}
			return model;
		}
	}

	/**
	 * Lists the activities that accept this intent; none for a null intent.
	 */
	void setIntent(Intent intent) {
		this.intent = intent;
		activities.clear();
		if (intent != null) {
			activities.addAll(context.getPackageManager().queryIntentActivities(intent, 0));
		}
		sortByHistory();
	}

	void setHistoryListener(HistoryListener historyListener) {
		this.historyListener = historyListener;
	}

	int getActivityCount() {
		return activities.size();
	}

	ResolveInfo getActivity(int index) {
		return activities.get(index);
	}

	/**
	 * The share intent sent to the activity at index, with that choice recorded; null when there
	 * is no intent.
	 */
	Intent chooseActivity(int index) {
		if (intent == null) {
			return null;
		}
		ResolveInfo info = activities.get(index);
		Intent chosen = new Intent(intent);
		chosen.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		recordChoice(chosen);
		return chosen;
	}

	void recordChoice(Intent chosen) {
		history.add(chosen.getComponent().flattenToString());
		try {
			Writer out = new OutputStreamWriter(context.openFileOutput(historyFileName, Context.MODE_PRIVATE), "UTF-8");
			for (String line : history) {
				out.write(line + "\n");
			}
			out.close();
		} catch (IOException e) {
			// the choice still counts until the app stops
		}
		sortByHistory();
	}

	private void sortByHistory() {
		Collections.sort(activities, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo a, ResolveInfo b) {
				return Collections.frequency(history, name(b)) - Collections.frequency(history, name(a));
			}
		});
	}

	private static String name(ResolveInfo info) {
		return new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString();
	}
}
