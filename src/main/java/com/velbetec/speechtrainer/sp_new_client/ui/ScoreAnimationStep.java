package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;
import android.widget.ImageView;

import app.logging.Logger;

// Reveals one more star per step, then keeps the score visible for a while before hiding it.
class ScoreAnimationStep implements Runnable {
    ScoreAnimationStep(DialogResetTask task) {
        this.owner = task;
    }

    final DialogResetTask owner;

    @Override
    public void run() {
        owner.activity.shownStarCount++;
        // Stops after the third star even if starCount is larger, since only three star icons
        // exist.
        if (owner.activity.shownStarCount > owner.starCount || owner.activity.shownStarCount > 3) {
            // scoreShownMillis counts the milliseconds already spent revealing stars; the score stays up
            // for at least 2000 ms in total, e.g. three stars at 300 ms leave 2000 - 900 = 1100
            // ms.
            if (owner.activity.scoreShownMillis < 2000) {
                Logger.error("SP_ST SpDialogScriptUiActivity", "mAnimationCompletionThread: will keep the score for msec: " + (2000 - owner.activity.scoreShownMillis));
                owner.handler.postDelayed(owner.starStep, 2000 - owner.activity.scoreShownMillis);
                // Setting scoreShownMillis to 2000 makes the next run take the hide branch instead of
                // waiting again.
                owner.activity.scoreShownMillis = 2000;
            } else {
                owner.activity.scoreIcon3.setVisibility(View.INVISIBLE);
                owner.activity.scoreIcon2.setVisibility(View.INVISIBLE);
                owner.activity.scoreIcon1.setVisibility(View.INVISIBLE);
                owner.activity.scoreIcon0.setVisibility(View.INVISIBLE);
                owner.activity.recResultBg.setVisibility(View.INVISIBLE);
                // Completion is reported only after every score view is hidden, so the session
                // cannot move on while stars are showing.
                owner.session.onUiOperationComplete();
                owner.handler.removeCallbacks(owner.starStep);
            }
            return;
        }
        ImageView currentScoreIcon;
        if (owner.activity.shownStarCount == 1) {
            Logger.error("SP_ST SpDialogScriptUiActivity", "mAnimationCompletionThread: transition_ic_stars_1");
            currentScoreIcon = owner.activity.scoreIcon1;
        } else if (owner.activity.shownStarCount == 2) {
            Logger.error("SP_ST SpDialogScriptUiActivity", "mAnimationCompletionThread: transition_ic_stars_2");
            currentScoreIcon = owner.activity.scoreIcon2;
        } else if (owner.activity.shownStarCount == 3) {
            Logger.error("SP_ST SpDialogScriptUiActivity", "mAnimationCompletionThread: transition_ic_stars_3");
            currentScoreIcon = owner.activity.scoreIcon3;
        } else {
            // Unreachable while the cap above holds; guards against pendingIndex going out of
            // step.
            return;
        }
        final int SCORE_SHOW_STEP = 300;
        currentScoreIcon.setVisibility(View.VISIBLE);
        // Each revealed star adds its 300 ms delay to the time the score has already been visible.
        owner.activity.scoreShownMillis += SCORE_SHOW_STEP;
        owner.handler.postDelayed(owner.starStep, SCORE_SHOW_STEP);
    }
}
