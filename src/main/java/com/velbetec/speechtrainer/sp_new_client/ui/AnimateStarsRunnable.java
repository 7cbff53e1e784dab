/*
 * Builds a one-shot star animation on the activity's sentenceScore image, logs a speaking-scored
 * analytics event for the unit, starts the animation and then notifies the completion listener.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;

import app.tracking.event.Event;

class AnimateStarsRunnable implements Runnable {
	final SpUnitDialogUiActivity activity;
	final int starCount;
	final UiCompletionListener callback;

	AnimateStarsRunnable(SpUnitDialogUiActivity activity, int starCount, UiCompletionListener callback){
		this.activity=activity;
		this.starCount=starCount;
		this.callback=callback;
	}

    @Override
    public void run() {
        AnimationDrawable stars = new AnimationDrawable();
        // The half-second budget is split across the star frames. For example, 3 stars gives 166
        // ms per frame, and 0 stars gives 500 ms because max(0, 1) = 1.
        int duration = 500 / Math.max(starCount, 1);
        // The empty-stars frame is always added. Each further frame needs a higher count, so any
        // count of 3 or more shows four frames.
        stars.addFrame(activity.getResources().getDrawable(DrawableResourceIds.transition_ic_stars_0), duration);
        if (starCount > 0) {
            stars.addFrame(activity.getResources().getDrawable(DrawableResourceIds.transition_ic_stars_1), duration);
        }
        if (starCount > 1) {
            stars.addFrame(activity.getResources().getDrawable(DrawableResourceIds.transition_ic_stars_2), duration);
        }
        if (starCount > 2) {
            stars.addFrame(activity.getResources().getDrawable(DrawableResourceIds.transition_ic_stars_3), duration);
        }
        TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionScored, activity.unitIdString, null);


        // One-shot playback stops on the last frame, so the image keeps showing the earned star
        // count.
        stars.setOneShot(true);
        activity.sentenceScore.setVisibility(View.VISIBLE);
        activity.sentenceScore.setImageDrawable(stars);
        stars.start();
        // The listener is called right after start, not when the animation finishes.
        callback.onUiOperationComplete();
    }
}
