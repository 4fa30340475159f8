/*
 * Each run shows or hides the blink view according to blinkOn, then flips the flag. It does
 * nothing while blinkView is null, and it never reschedules itself.
 */
package com.mivorio.dev294540.app280451;

final class BlinkRunnable implements Runnable
{
    final Audio30822 activity;
    
    BlinkRunnable(final Audio30822 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (activity.blinkView != null)
        {
            if (activity.blinkOn)
            {
                activity.blinkView.setVisibility(android.view.View.VISIBLE);
            }
            else
            {
                activity.blinkView.setVisibility(android.view.View.INVISIBLE);
            }

            activity.blinkOn = !activity.blinkOn;
        }
    }

}
