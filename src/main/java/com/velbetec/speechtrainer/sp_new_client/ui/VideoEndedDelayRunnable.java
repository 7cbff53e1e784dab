/*
 * Runs after the video-ended callback and reaches the shared dialog task through the
 * VideoEndedRunnable that posted it, reading the sentence number and counter.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class VideoEndedDelayRunnable implements Runnable {

	final VideoEndedRunnable task;

	VideoEndedDelayRunnable(VideoEndedRunnable videoEndedRunnable) {
		super();
		this.task = videoEndedRunnable;
	}

	public void run() {
		UnitDialogTask state = task.state;
		int unitIndex = state.sentenceNumber;
		int sentenceCounter = state.activity.sentenceCounter;
	}
}
