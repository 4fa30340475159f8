/*
 * Scrolls the details view to the saved detailsScrollY. The field is read when this runs, not when
 * it was created, so a later value takes effect.
 */
package com.mivorio.dev294540.app280451;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
    final Audio30822 activity;
    final ScrollView scrollView;
    
    ScrollRunnable(final Audio30822 activity, final ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        scrollView.scrollTo(0, this.activity.detailsScrollY);
    }

}
