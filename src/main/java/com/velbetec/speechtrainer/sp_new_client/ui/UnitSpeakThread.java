/*
 * Thread that cancels the speaking dialog flow manager once started; super.run() does nothing
 * because no Runnable target was passed to the Thread constructor.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.SpeakingDialogFlowManager;

class UnitSpeakThread extends Thread {
	
	final SpUnitDialogUiActivity activity;
	final SpeakingDialogFlowManager worker;
	
	UnitSpeakThread(SpUnitDialogUiActivity activity, SpeakingDialogFlowManager worker) {
		this.activity = activity;
		this.worker = worker;
	}

	public void run() {
		super.run();
		this.worker.cancel();
	}

}
