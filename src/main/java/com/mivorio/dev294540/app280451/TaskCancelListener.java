/*
 * When its dialog is cancelled, it cancels the info task with interruption, hides progress, clears
 * the task and removes dialog 3. Nothing happens when no task is set.
 */
package com.mivorio.dev294540.app280451;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
    final Audio30822 activity;
    
    TaskCancelListener(final Audio30822 activity)
    {
        this.activity = activity;
    }
    
    public final void onCancel(DialogInterface dialog)
    {
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            Audio30822.hideProgress(activity);
            Audio30822.clearInfoTask(activity);
            activity.removeDialog(3);

        }
    }
}
