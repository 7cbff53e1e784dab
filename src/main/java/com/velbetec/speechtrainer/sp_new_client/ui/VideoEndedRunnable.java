/*
 * Reports the end of a unit video to the task's video event listener, then posts a follow-up
 * runnable 1500 ms later on the current thread's looper.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Handler;

import app.logging.Logger;

class VideoEndedRunnable implements Runnable {
	
	final UnitDialogTask state;
	
	VideoEndedRunnable(UnitDialogTask state) {
		this.state = state;
	}

	public void run() {
		Logger.debug("SP_ST SpUnitMenuUiActivity","Video ended");
		this.state.videoEventListener.onVideoEnded();
		new Handler().postDelayed(new VideoEndedDelayRunnable(this), 1500);
	}
}
