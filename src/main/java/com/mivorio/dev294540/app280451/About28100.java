package com.mivorio.dev294540.app280451;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The about screen: the app's about text, and links that open in the app that views them.
 */
public class About28100 extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about28100);
		findViewById(R.id.websiteLink).setOnClickListener(new LinkClickListener(this, getString(R.string.about_website_url)));
		findViewById(R.id.contactLink).setOnClickListener(new LinkClickListener(this, getString(R.string.about_contact_url)));
		StartupHelper.initialize(this);
	}

	void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
