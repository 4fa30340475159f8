/*
 * Sets the seek bar and time label from the service's position. While playing, it reposts the
 * activity's progressRunnable one second later, so updates continue until playback stops. Without
 * a seek bar it refreshes the shown controls instead.
 */
package com.mivorio.dev294540.app280451;

final class ProgressUpdater implements Runnable
{
    final Audio30822 activity;
    
    ProgressUpdater(final Audio30822 aActivity)
    {
        activity = aActivity;
    }
    
    public final void run()
    {
        int position;

        if (activity.audioService == null) return;

        if (activity.seekBar != null)
        {
            position = activity.audioService.getPosition();

            // A position of -1 labels the time as 0:00.
            if (position != -1)
            {
                activity.seekBar.setProgress(position);
                Audio30822.setTimeLabel(activity, Audio30822.formatTime(position));
            }
            else
            {
                activity.seekBar.setProgress(position);
                Audio30822.setTimeLabel(activity, "0:00");
            }

            if (activity.audioService.isPlaying())
            {
                activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
        else
        {
            Audio30822.updateShownControls();
        }
    }
}
