/*
 * Removes dialog 3 and shows a long error toast. Unlike the success paths, it neither clears the
 * info task nor touches any details field.
 */
package com.mivorio.dev294540.app280451;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audio30822 activity;
    
    TrackInfoErrorRunnable(final Audio30822 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.removeDialog(3);

        Toast.makeText(activity, "Unable to get track info for that item.",
                Toast.LENGTH_LONG).show();
    }

}
