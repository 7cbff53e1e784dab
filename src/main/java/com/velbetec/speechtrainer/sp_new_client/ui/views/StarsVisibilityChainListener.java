/*
 * Second link of the star reveal: when the animation it listens to ends, it finds the right star,
 * shows it and starts the animation passed in. Because the next animation is given at
 * construction, the caller decides what follows.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.view.View;
import android.view.animation.Animation;

import com.velbetec.speechtrainer.sp_new_client.ViewIds;

/**
 * Shows the right star and starts its expansion when the center star's ends.
 */
class StarsVisibilityChainListener implements Animation.AnimationListener {
    final CustomScoreStarsView view;
    final Animation next;

    StarsVisibilityChainListener(CustomScoreStarsView view, Animation next) {
        this.view = view;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View star = view.findViewById(ViewIds.right_star);
        star.setVisibility(View.VISIBLE);
        star.startAnimation(next);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
