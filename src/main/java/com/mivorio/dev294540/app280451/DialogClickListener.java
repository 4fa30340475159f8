/*
 * Any button on the details dialog clears detailsShowing, so the activity no longer treats that
 * dialog as open.
 */
package com.mivorio.dev294540.app280451;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio30822 activity;
    
    DialogClickListener(final Audio30822 activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.detailsShowing = false;
    }

}
