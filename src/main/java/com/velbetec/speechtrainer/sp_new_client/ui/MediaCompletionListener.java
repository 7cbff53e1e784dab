/*
 * Frees a media player once playback completes, unless it is looping; a released player cannot be
 * started again and must be recreated.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final SpUiActivityBase activity;

	MediaCompletionListener(SpUiActivityBase activity) {
		this.activity = activity;
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		if (!mediaPlayer.isLooping()) {
			mediaPlayer.release();
		}
	}
}
