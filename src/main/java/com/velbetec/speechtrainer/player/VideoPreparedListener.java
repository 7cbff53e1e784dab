package com.velbetec.speechtrainer.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

/**
 * Handles initialization after the video has been prepared, but before it starts playing.
 */
class VideoPreparedListener implements OnPreparedListener {
	/**
	 * Fields are package-visible because VideoPlayer reads them.
	 */
	final VideoPlayer owner;
	final Runnable onAboutToEnd;
	final OnPreparedListener listener;
	
	/**
	 * Initializes a new instance of the VideoPreparedListener class.
	 * @param owner The player that this callback is associated with.
	 * @param onAboutToEnd A handler to run a short time before playback completes.
	 * @param listener If not null, this listener is called when the media is prepared. 
	 */
	VideoPreparedListener(VideoPlayer owner, Runnable onAboutToEnd, OnPreparedListener listener) {
		this.owner = owner;
		this.onAboutToEnd = onAboutToEnd;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Marks prepared before starting so a stop after this point acts at once.
		owner.prepared = true;
		owner.onVideoPrepared(onAboutToEnd, listener, mp);
		// A stop requested before preparation takes effect only after playback has just started.
		if (owner.stopRequested) {
			owner.stopRequested = false;
			owner.view.stopPlayback();
		}
	}
}
