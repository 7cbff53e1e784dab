/*
 * One countdown tick for the not-recognized prompt. It shows the remaining seconds on the retry or
 * skip label. At zero it picks an option automatically; otherwise it posts the activity's delayed
 * runnable again one second later.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.logging.Logger;

class UnitCountdownRunnable implements Runnable {

	final SpUnitDialogUiActivity activity;

	UnitCountdownRunnable(SpUnitDialogUiActivity activity) {
		super();
		this.activity = activity;
	}

	public void run() {
		String countdownText = String.valueOf(this.activity.countdownSeconds);
		
		(this.activity.readyForNext?this.activity.retryText:this.activity.skipText).setText(countdownText);

		// At zero the flags flip: readyForNext true yields skipped=false and readyForNext=false,
		// while false yields both true, matching the two choice listeners.
		if (this.activity.countdownSeconds == 0) {
			this.activity.retryText.setText("");
			this.activity.skipText.setText("");
			// time is up: pick the option automatically and continue
			if (this.activity.currentOption != null) {
				if (this.activity.readyForNext) {
                	this.activity.skipped = false;
                	this.activity.readyForNext = false;
                } else {
                	this.activity.skipped = true;
                	this.activity.readyForNext = true;
                }
                
                Logger.info("SP_ST SpUnitMenuUiActivity","Speak started with unit ID:" + this.activity.getUnit().owner.id);
                this.activity.currentOption.onUiOperationComplete();
			}
		} else {
			this.activity.mainHandler.postDelayed(this.activity.delayedRunnable, 1000);
			// Decremented after the label is set, so the value shown in this pass is the one
			// before the decrement: 5 is shown and 4 is stored.
			this.activity.countdownSeconds--;
		}
	}
}
