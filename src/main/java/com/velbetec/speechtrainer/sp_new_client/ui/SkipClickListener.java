/*
 * Skip button handler for a failed recognition. It stores SKIPPED as the pending result, then
 * wakes every thread waiting on the supplied lock.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import app.logging.Logger;
import com.velbetec.speechtrainer.dialog.DialogScreen.StepOutcome;

class SkipClickListener implements View.OnClickListener {
	final SpDialogFlowUiBase base;
	final Object lock;

	SkipClickListener(SpDialogFlowUiBase base, Object lock) {
		this.base = base;
		this.lock = lock;
	}

	public void onClick(View view) {
		Logger.debug(base.getLogTag(), "onFailedRecognition: onClick(SKIPPED)");
		// Written before notifyAll, so the woken waiter sees SKIPPED rather than an older value.
		base.pendingResult = StepOutcome.SKIPPED;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
