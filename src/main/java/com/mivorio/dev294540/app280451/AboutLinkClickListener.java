/*
 * Forwards a click on any view it is attached to into about.openUrl, using the URL fixed at
 * construction.
 */
package com.mivorio.dev294540.app280451;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener
{
	final About28100 about;
	final String url;
	AboutLinkClickListener(About28100 about, String url) { this.about = about; this.url = url; };
	public void onClick(View v)
	{
		about.openUrl(url);
	}
}
