package com.velbetec.speechtrainer.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * A completion callback that restores the keep-screen-on flag and calls a
 * custom handler.
 */
class AudioCompletionListener implements OnCompletionListener {
	/**
	 * Reads owner.view and owner.player directly, so it must share a package with AudioPlayer.
	 */
	final AudioPlayer owner;
	final boolean keepScreenOn;
	final Runnable onDone;

	/**
	 * Initializes a new instance of the AudioCompletionListener class.
	 * @param owner The player that this callback is associated with.
	 * @param keepScreenOn The keep-screen-on flag to restore when playback completes.
	 * @param onDone A handler for playback completion.
	 */
	AudioCompletionListener(AudioPlayer owner, final boolean keepScreenOn, Runnable onDone) {
		this.owner = owner;
		this.keepScreenOn = keepScreenOn;
		this.onDone = onDone;
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Restores the flag captured before play forced it on, then detaches itself so a later
		// play without onDone does not rerun this handler.
		owner.view.setKeepScreenOn(keepScreenOn);
		owner.player.setOnCompletionListener(null);
		onDone.run();
	}
}
