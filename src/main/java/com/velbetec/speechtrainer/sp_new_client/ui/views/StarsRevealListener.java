/*
 * Last link of the star reveal: when the animation it listens to ends, it makes the left, centre
 * and right stars visible in the stars view; start and repeat events are ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.view.View;
import android.view.animation.Animation;

import com.velbetec.speechtrainer.sp_new_client.ViewIds;

/**
 * Ends the stars' reveal: once the right star has expanded, all three stars stay shown.
 */
class StarsRevealListener implements Animation.AnimationListener {
    final CustomScoreStarsView view;

    StarsRevealListener(CustomScoreStarsView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Every star is set visible, not only the last one, so the end state does not depend on
        // which earlier steps ran.
        view.findViewById(ViewIds.left_star).setVisibility(View.VISIBLE);
        view.findViewById(ViewIds.center_star).setVisibility(View.VISIBLE);
        view.findViewById(ViewIds.right_star).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
