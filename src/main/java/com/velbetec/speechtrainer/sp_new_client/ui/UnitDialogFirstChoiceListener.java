/*
 * Retry icon handler. It stops the pending countdown, clears both labels and the current option,
 * fades the icon, and completes the task with skipped and readyForNext both false.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class UnitDialogFirstChoiceListener implements View.OnClickListener {
	final UnitDialogShowRunnable owner;

	UnitDialogFirstChoiceListener(UnitDialogShowRunnable dialogShowRunnable) {
		super();
		this.owner = dialogShowRunnable;
	}

	public void onClick(View view) {
		SpUnitDialogUiActivity activity = owner.activity;
		activity.mainHandler.removeCallbacks(activity.delayedRunnable);
		activity.retryText.setText("");
		activity.skipText.setText("");
		// Nulling the option stops a countdown tick from completing it a second time.
		activity.currentOption = null;
		view.startAnimation(activity.fadeAnimation);
		activity.skipped = false;
		activity.readyForNext = false;
		owner.task.onUiOperationComplete();
	}
}
