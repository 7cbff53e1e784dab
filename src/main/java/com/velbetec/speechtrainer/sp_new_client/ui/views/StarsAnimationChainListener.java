/*
 * Links one step of the score-star reveal to the next. When the animation it listens to ends, it
 * finds the centre star in the stars view, makes it visible and starts the animation it was given;
 * start and repeat events are ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.view.View;
import android.view.animation.Animation;

import com.velbetec.speechtrainer.sp_new_client.ViewIds;

/**
 * Shows the center star and starts its expansion when the left star's ends.
 */
class StarsAnimationChainListener implements Animation.AnimationListener {
    final CustomScoreStarsView view;
    final Animation next;

    StarsAnimationChainListener(CustomScoreStarsView view, Animation next) {
        this.view = view;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View star = view.findViewById(ViewIds.center_star);
        star.setVisibility(View.VISIBLE);
        // Visibility is set first because an animation on a hidden view would not be seen.
        star.startAnimation(next);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
