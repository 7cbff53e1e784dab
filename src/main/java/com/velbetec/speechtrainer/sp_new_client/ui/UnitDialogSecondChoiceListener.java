/*
 * Skip icon handler. It cancels the countdown, clears the labels and the current option, fades the
 * icon, then completes the task with skipped and readyForNext both set true.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class UnitDialogSecondChoiceListener implements View.OnClickListener {
	final UnitDialogShowRunnable owner;

	UnitDialogSecondChoiceListener(UnitDialogShowRunnable dialogShowRunnable) {
		super();
		this.owner = dialogShowRunnable;
	}

	public void onClick(View view) {
		SpUnitDialogUiActivity activity = owner.activity;
		activity.mainHandler.removeCallbacks(activity.delayedRunnable);
		activity.retryText.setText("");
		activity.skipText.setText("");
		activity.currentOption = null;
		view.startAnimation(activity.fadeAnimation);
		activity.skipped = true;
		activity.readyForNext = true;
		owner.task.onUiOperationComplete();
	}
}
