/*
 * Hands the prepared player's duration, the unit owner's id, the subtitle sentences and the
 * sentence and progress views to PlaybackScheduler, with an activity check tied to this listener's
 * attempt.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;

import com.velbetec.speechtrainer.player.PlaybackScheduler;

/**
 * Starts the playback schedule once the preview audio is prepared.
 */
class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
	final SpUnitPreviewMaterialUiActivity activity;
	/**
	 * This attempt number is captured at creation. PlaybackReadyCheck compares it with the
	 * activity's current attempt, so a schedule from an older attempt stops.
	 */
	final int attempt;

	PreviewPreparedListener(SpUnitPreviewMaterialUiActivity activity,int startPosition){
		this.activity=activity;
		this.attempt=startPosition;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		PlaybackScheduler.schedule(activity.handler, activity.getUnit().owner.id, activity.subtitleFile.sentences, activity.sentenceText, activity.progressBar, player.getDuration(), new PlaybackReadyCheck(this));
	}
}
