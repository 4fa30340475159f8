/*
 * Click listener that opens one fixed URL through an About28100 activity's openUrl whenever its
 * view is clicked.
 */
package com.mivorio.dev294540.app280451;

import android.view.View;

final class LinkClickListener implements View.OnClickListener
{
	final About28100 about;
	final String url;

	LinkClickListener(About28100 aboutActivity, String url)
    {
        about = aboutActivity;
        this.url = url;
    }

	@Override
	public final void onClick(View view)
    {
        about.openUrl(url);
    }
}
