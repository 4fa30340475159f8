package com.mivorio.dev294540.app280451;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * Starts the share target chosen in the share submenu; the item id is its index in the model.
 */
final class ShareItemClickListener implements MenuItem.OnMenuItemClickListener {
	final ShareActionProvider provider;

	ShareItemClickListener(ShareActionProvider provider, byte unused) {
		this.provider = provider;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent chosen = ActivityChooserModel.get(provider.context, provider.historyFileName)
				.chooseActivity(item.getItemId());
		if (chosen != null) {
			provider.context.startActivity(chosen);
		}
		return true;
	}
}
