/*
 * Checks that the About28100 activity answers the launcher intent and shows the about text and the
 * website label. Clicking each link must then start an ACTION_VIEW intent for its URL, which the
 * test reads back from the shadow activity.
 */
package com.mivorio.dev294540.app280451;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class About28100Test {
    @Test
    public void theLauncherScreenShowsTheTextAndEachLinkOpensItsUrl() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), About28100.class);
        // resolveActivity returns null if no launcher filter matches, which fails here with a
        // NullPointerException.
        assertEquals(About28100.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        About28100 about = Robolectric.buildActivity(About28100.class, launcher).setup().get();
        // The content frame's first child is the inflated layout root, whose first child must be
        // the text view.
        ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals("Website", ((TextView) about.findViewById(R.id.websiteLink)).getText().toString());

        about.findViewById(R.id.websiteLink).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the contact
        // click reads that click's intent.
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(about.getString(R.string.about_website_url), opened.getDataString());
        about.findViewById(R.id.contactLink).performClick();
        assertEquals(about.getString(R.string.about_contact_url), shadowOf(about).getNextStartedActivity().getDataString());
    }
}
