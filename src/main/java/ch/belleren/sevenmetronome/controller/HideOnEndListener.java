/*
 * Animation listener that sets the given view to GONE once an animation on it ends, so the view no
 * longer takes layout space; start and repeat events are ignored.
 */
package ch.belleren.sevenmetronome.controller;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnEndListener implements Animation.AnimationListener
    {
        final View view;


        HideOnEndListener(final View view) {
            this.view = view;
        }


        @Override
        public void onAnimationEnd(final Animation animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationStart(final Animation animation) {}

        @Override
        public void onAnimationRepeat(final Animation animation){}

    }
