/*
 * Shows the not-recognized prompt. It plays a short icon animation, wires the retry and skip icons
 * to their choice listeners, makes them visible, and arms the auto-choice countdown at five
 * seconds. The countdown is driven by the activity's main handler and delayedRunnable, which the
 * choice listeners cancel.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;

class UnitDialogShowRunnable implements Runnable {
	final SpUnitDialogUiActivity activity;
	final UiCompletionListener task;

	UnitDialogShowRunnable(SpUnitDialogUiActivity activity, UiCompletionListener state) {
		this.activity = activity;
		this.task = state;
	}

	public void run() {

		// Three frames of the same drawable at 166 ms each play once for about 498 ms, since
		// setOneShot(true) stops the animation after the last frame.
		AnimationDrawable frameAnimation = new AnimationDrawable();
		frameAnimation.addFrame(this.activity.getResources().getDrawable(DrawableResourceIds.not_recognized), 166);
		frameAnimation.addFrame(this.activity.getResources().getDrawable(DrawableResourceIds.not_recognized), 166);
		frameAnimation.addFrame(this.activity.getResources().getDrawable(DrawableResourceIds.not_recognized), 166);
		frameAnimation.setOneShot(true);
		this.activity.notRecognizedIcon.setVisibility(View.VISIBLE);
		this.activity.notRecognizedIcon.setImageDrawable(frameAnimation);
		frameAnimation.start();
		this.activity.retryText.setText("");
		this.activity.skipText.setText("");
		this.activity.retryIcon.setOnClickListener(new UnitDialogFirstChoiceListener(this));
		this.activity.skipIcon.setOnClickListener(new UnitDialogSecondChoiceListener(this));
		this.activity.retryIcon.setVisibility(View.VISIBLE);
		this.activity.skipIcon.setVisibility(View.VISIBLE);
		this.activity.countdownSeconds = 5;
		SpUnitDialogUiActivity dialogActivity = this.activity;
		// Any earlier pending post is removed first, so only one countdown chain is armed; the
		// first tick comes 3000 ms after the prompt appears.
		dialogActivity.mainHandler.removeCallbacks(dialogActivity.delayedRunnable);
		SpUnitDialogUiActivity countdownActivity = this.activity;
		countdownActivity.mainHandler.postDelayed(countdownActivity.delayedRunnable, 3000);
	}
}
