/*
 * Tells the playback scheduler to keep going only while the activity is playing audio and its
 * current attempt still equals the listener's attempt.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.player.PlaybackScheduler;

class PlaybackReadyCheck implements PlaybackScheduler.ActiveCallback {
	final PreviewPreparedListener preview;

	PlaybackReadyCheck(PreviewPreparedListener preview){
		this.preview=preview;
	}

	@Override
	public boolean isActive() {
		return preview.activity.isPlayingAudio()&& preview.activity.attempt == preview.attempt;
	}
}
