package com.velbetec.speechtrainer.player;

import android.widget.ProgressBar;

import com.velbetec.speechtrainer.player.PlaybackScheduler.ActiveCallback;

/**
 * A handler that finishes the progress bar just before the media completes.
 * This handler performs the progress bar update only while the shared ActiveCallback
 * object reports that activity is allowed.
 */
class ProgressFinisher implements Runnable {
	/**
	 * Uses the same active check as ProgressUpdater.
	 */
	final ActiveCallback callback;
	final ProgressBar bar;
	final int progress;

	/**
	 * Initializes a new instance of the ProgressFinisher class.
	 * @param callback The callback used to determine whether the handler is active.
	 * @param bar The progress bar to update
	 * @param progress The new progress value to set
	 */
	ProgressFinisher(ActiveCallback callback, ProgressBar bar, int progress) {
		this.callback = callback;
		this.bar = bar;
		this.progress = progress;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Sets the bar to its maximum just before the media ends.
		if (callback.isActive())
			bar.setProgress(progress);
	}
}
