/*
 * Plays paired panel transitions. The four animations are loaded once and reused on each call, so
 * a switch of direction first cancels the opposite pair, then rewinds the chosen pair. With
 * animateIn true, slide-up runs on the animated view and fade-out on the overlay, and both views
 * are hidden at the end. Otherwise slide-down and fade-in run, and only the overlay is hidden at
 * the end.
 */
package ch.belleren.sevenmetronome.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ch.belleren.sevenmetronome.R;

public final class PanelAnimator {

    private final Animation slideUpAnimation;
    private final Animation slideDownAnimation;
    private final Animation fadeInAnimation;
    private final Animation fadeOutAnimation;


    public PanelAnimator(final Context context) {
        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
    }

    private Animation.AnimationListener createHideListener(final View view) {
        return new HideOnEndListener(view);
    }

    public void switchPanels(final View animated, final View overlay, final boolean animateIn) {

        final Animation mainAnimation;
        final Animation overlayAnimation;

        if (animateIn) {
            if (!slideDownAnimation.hasEnded() || !fadeInAnimation.hasEnded()) {
                slideDownAnimation.cancel();
                fadeInAnimation.cancel();
            }

            mainAnimation = slideUpAnimation;
            overlayAnimation = fadeOutAnimation;

            // Reset rewinds the shared animation objects so each can run again from the start.
            mainAnimation.reset();
            overlayAnimation.reset();
            mainAnimation.setAnimationListener(createHideListener(animated));
            overlayAnimation.setAnimationListener(createHideListener(overlay));

        } else {
            if (!slideUpAnimation.hasEnded() || !fadeOutAnimation.hasEnded()) {
                slideUpAnimation.cancel();
                fadeOutAnimation.cancel();
            }

            mainAnimation = slideDownAnimation;
            overlayAnimation = fadeInAnimation;

            overlayAnimation.reset();
            mainAnimation.reset();
            // Only the overlay gets a hide listener here. This class never gives the slide-down
            // animation a listener.
            overlayAnimation.setAnimationListener(createHideListener(overlay));

        }


        // The overlay's animation is started before the main panel's.
        overlay.startAnimation(overlayAnimation);
        animated.startAnimation(mainAnimation);
    }
}
