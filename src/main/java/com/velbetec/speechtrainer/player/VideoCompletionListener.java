package com.velbetec.speechtrainer.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * A completion callback that restores the keep-screen-on flag and calls a
 * custom handler.
 */
class VideoCompletionListener implements OnCompletionListener {
	final VideoPlayer owner;
	final boolean keepScreenOn;
	final Runnable onDone;
	
	/**
	 * Initializes a new instance of the VideoCompletionListener class.
	 * @param owner The player that this callback is associated with.
	 * @param keepScreenOn The keep-screen-on flag to restore when playback completes.
	 * @param onDone A handler for playback completion.
	 */
	VideoCompletionListener(VideoPlayer owner, final boolean keepScreenOn, Runnable onDone) {
		this.owner = owner;
		this.keepScreenOn = keepScreenOn;
		this.onDone = onDone;
	}
	
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.view.setKeepScreenOn(keepScreenOn);
		// Detaches on the view; the view keeps only one completion listener.
		owner.view.setOnCompletionListener(null);
		onDone.run();
		// On Zii devices, put the stored background back
		if (owner.isZiiDevice() && owner.savedBackground != null && owner.view.getBackground() == null) {
			owner.view.setBackgroundDrawable(owner.savedBackground);
			owner.view.stopPlayback();
		}
	}
}
