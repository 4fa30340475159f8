/*
 * Cancelling the details dialog, for example with Back, clears detailsShowing just as a button
 * click does.
 */
package com.mivorio.dev294540.app280451;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
    final Audio30822 activity;
    
    DismissCancelListener(final Audio30822 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(final DialogInterface dialog)
    {
        activity.detailsShowing = false;
    }
}
