/*
 * Retry button handler for a failed recognition. It records RETRY as the pending result on the
 * flow base, then wakes threads waiting on the supplied lock.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import app.logging.Logger;
import com.velbetec.speechtrainer.dialog.DialogScreen.StepOutcome;

class RetryClickListener implements View.OnClickListener {
	final SpDialogFlowUiBase base;
	final Object lock;

	RetryClickListener(SpDialogFlowUiBase base, Object lock) {
		this.base = base;
		this.lock = lock;
	}

	public void onClick(View view) {
		Logger.debug(base.getLogTag(), "onFailedRecognition: onClick(RETRY)");
		// Set before notifying, so a woken waiter reads RETRY.
		base.pendingResult = StepOutcome.RETRY;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
