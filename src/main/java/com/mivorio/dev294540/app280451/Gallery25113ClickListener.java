/*
 * Opens the content screen for a tapped grid item: it resolves the content activity class by name,
 * builds an explicit intent that carries the tapped position as the "index_position" extra, and
 * starts it from the gallery.
 */
package com.mivorio.dev294540.app280451;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class Gallery25113ClickListener implements AdapterView.OnItemClickListener
{
	final Gallery25113 gallery;

	Gallery25113ClickListener(Gallery25113 gallery)
	{
		this.gallery = gallery;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		try
		{
			Class cls = Class.forName("com.mivorio.dev294540.app280451.Gallery25113_Content");
			Intent contentIntent = new Intent(gallery, cls);
			// CLEAR_TOP brings back a content activity already in the task, closing the ones above
			// it, instead of stacking a second copy.
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent.putExtra("index_position", position);
			gallery.startActivity(contentIntent);
		}
		catch (ClassNotFoundException cfe)
		{
		}
	}
}
