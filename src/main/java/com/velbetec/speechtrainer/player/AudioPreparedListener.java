package com.velbetec.speechtrainer.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;

import app.logging.Logger;

/**
 * A media preparation callback that starts playback as soon as a decoded audio stream is 
 * available.
 */
class AudioPreparedListener implements OnPreparedListener {
	/**
	 * Reads owner.player directly, so it must share a package with AudioPlayer.
	 */
	final AudioPlayer owner;
	final Runnable onAboutToEnd;
	final OnPreparedListener listener;

	/**
	 * Initializes a new instance of the AudioPreparedListener class.
	 * @param owner The player that this callback is associated with.
	 * @param listener If not null, this listener is called when the media is prepared. 
	 * @param onAboutToEnd The callback to call a short interval before playback
	 * completes.
	 */
	AudioPreparedListener(AudioPlayer owner, OnPreparedListener listener, 
		Runnable onAboutToEnd) {
		this.owner = owner;
		this.listener = listener;
		this.onAboutToEnd = onAboutToEnd;
	}
	
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Detaches first so a later prepare on the reused player does not fire this listener
		// again.
		owner.player.setOnPreparedListener(null);
		if (listener != null)
			listener.onPrepared(mp);
		
		if (onAboutToEnd != null) {
			// Fires 2500 ms before the end, e.g. 2000 ms into a 4500 ms clip; clips of 2500 ms or
			// less fire at once.
			int endInterval = Math.max(mp.getDuration() - 2500, 0);
			// Handler() binds to the calling thread's looper, so this callback must run on a
			// thread with one.
			Handler handler = owner.aboutToEnd = new Handler();
			handler.postDelayed(onAboutToEnd, endInterval);
		}
		
		Logger.debug(AudioPlayer.TAG, "Starting audio...");
		// Playback starts only after the caller's listener has run.
		owner.player.start();
	}		
}
