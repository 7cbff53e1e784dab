package com.velbetec.speechtrainer.player;

import android.widget.ProgressBar;

import com.velbetec.speechtrainer.player.PlaybackScheduler.ActiveCallback;

/**
 * A handler that updates the progress bar.
 * This handler performs the progress bar update only while the shared ActiveCallback
 * object reports that activity is allowed.
 */
class ProgressUpdater  implements Runnable {
	/**
	 * Subtitle and progress updates share one ActiveCallback so the owner can mute all pending
	 * posts at once.
	 */
	final ActiveCallback callback;
	final ProgressBar bar;
	final int progress;

	/**
	 * Initializes a new instance of the ProgressUpdater class.
	 * @param callback The callback used to determine whether the handler is active.
	 * @param bar The progress bar to update
	 * @param progress The new progress value to set
	 */
	ProgressUpdater(ActiveCallback callback, ProgressBar bar, int progress) {
		this.callback = callback;
		this.bar = bar;
		this.progress = progress;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Posts cannot be removed here, so a stale update is skipped instead.
		if (callback.isActive())
			bar.setProgress(progress);
	}
}
