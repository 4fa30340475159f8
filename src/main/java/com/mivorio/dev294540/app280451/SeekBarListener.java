/*
 * Seeks the audio service when the user drags the seek bar. Progress set from code, such as
 * ProgressUpdater's, is ignored because fromTouch is false.
 */
package com.mivorio.dev294540.app280451;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio30822 activity;
    
    SeekBarListener(final Audio30822 activity)
    {
        this.activity = activity;
    }
 
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {
        if (fromTouch)
        {
            if (activity.audioService != null)
            {
                // The time label follows the thumb even when the item is not seekable and no seek
                // happens.
                if (activity.isSeekable())
                {
                    activity.audioService.seekTo(progress);
                }

                Audio30822.setTimeLabel(activity, Audio30822.formatTime(progress));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

}
