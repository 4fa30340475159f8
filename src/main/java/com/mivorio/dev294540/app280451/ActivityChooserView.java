/*
 * An image button for the share action. A tap reads the model's current activity list into labels
 * and shows them in a dialog. The picked index goes back to the model, which records the choice
 * and returns the targeted intent, and the provider's context starts it. The model and provider
 * must both be set before the first tap.
 */
package com.mivorio.dev294540.app280451;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

/**
 * The share item's action view: a button that lists the model's activities and starts the chosen
 * one with the share intent.
 */
final class ActivityChooserView extends ImageButton implements View.OnClickListener,
		DialogInterface.OnClickListener {
	private ActivityChooserModel model;
	private ShareActionProvider provider;

	ActivityChooserView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	void setActivityChooserModel(ActivityChooserModel model) {
		this.model = model;
	}

	void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}

	void setProvider(ShareActionProvider provider) {
		this.provider = provider;
	}

	void setDefaultActionButtonContentDescription() {
		setContentDescription(getContext().getString(R.string.abs__shareactionprovider_share_with));
	}

	void setExpandActivityOverflowButtonContentDescription() {
		setContentDescription(getContext().getString(R.string.abs__activitychooserview_choose_application));
	}

	@Override
	public void onClick(View view) {
		PackageManager packageManager = getContext().getPackageManager();
		// Labels follow the model's current order, so dialog item which matches model index which.
		CharSequence[] labels = new CharSequence[model.getActivityCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = model.getActivity(i).loadLabel(packageManager);
		}
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.abs__shareactionprovider_share_with)
				.setItems(labels, this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The model returns null when it has no share intent, and then nothing is started.
		Intent chosen = model.chooseActivity(which);
		if (chosen != null) {
			provider.context.startActivity(chosen);
		}
	}
}
