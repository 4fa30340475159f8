package com.mivorio.dev294540.app280451;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Panel that slides in from the bottom of its parent and slides out again.
 */
public class SlidingPanel extends LinearLayout {

    private int duration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // slideDuration sets the duration in milliseconds; 300 when the attribute is absent.
        duration = a.getInt(R.styleable.SlidingPanel_slideDuration, 300);
        // The TypedArray must be recycled once read, and must not be used after this.
        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * Does nothing when the requested state already matches isOpen.
     */
    public final void setOpen(boolean bVisible, boolean bAnimate) {
        // if not same as current view state, manipulate
        if(bVisible != isOpen) {
            Rect visibleRect = new Rect();
            // False when no part of the panel is on screen. Hiding it then skips the animation and
            // goes straight to GONE.
            boolean bViewVisible = getLocalVisibleRect(visibleRect);

            Animation outAnim = null;
            AnimationSet showSet = new AnimationSet(true);

            // Updated before animating, so a repeated call with the same value during the
            // animation is a no-op.
            isOpen = bVisible;

            if (isOpen == true) {
                // pin to the bottom of the parent and slide up from below
                RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                inputLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Replaces any existing layout params. ALIGN_PARENT_BOTTOM takes effect only
                // inside a RelativeLayout parent.
                setLayoutParams(inputLayoutParams);
                setVisibility(VISIBLE);
                if(bAnimate) {
                    // Starts one panel height below its place. Before the first layout getHeight()
                    // is 0, so nothing visibly moves.
                    outAnim = new TranslateAnimation(0, 0, getHeight(), 0);
                }
            } else if(bAnimate) {
                if(bViewVisible) {
                    // slide down out of view while fading
                    outAnim = new TranslateAnimation(0, 0, 0, getHeight());
                    // Visibility is not set to GONE on this path.
                    outAnim.setAnimationListener(animationListener);
                    showSet.addAnimation(fadeAnimation);
                } else {
                    setVisibility(GONE);
                }
            } else {
                 setVisibility(GONE);
            }

            if(bAnimate && outAnim != null) {
                showSet.addAnimation(outAnim);
                // The set's duration applies to both the fade and the slide.
                showSet.setDuration(duration);
                showSet.setInterpolator(new AccelerateInterpolator(1.0f));
                startAnimation(showSet);
            }
        }
    }

    // listener for the slide-out animation
    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);
}
