/*
 * Starts subtitle timing once the preview audio is prepared. It hands PlaybackScheduler the
 * activity's handler, the unit owner's id, the subtitle sentences, the sentence view, the progress
 * bar and the track duration. The attempt number captured at construction lets
 * UnitPreviewPlaybackCondition judge whether this playback is current.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;

import com.velbetec.speechtrainer.player.PlaybackScheduler;

class UnitPreviewMediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final SpUnitPreviewUiActivity activity;
    final int attempt;

    UnitPreviewMediaPreparedListener(SpUnitPreviewUiActivity that, int i) {
        this.activity = that;
        this.attempt = i;
    }

    @Override
    public void onPrepared(MediaPlayer p) {
        PlaybackScheduler.schedule(this.activity.handler, this.activity.getUnit().owner.id,
                this.activity.subtitleFile.sentences, this.activity.sentenceText,
                this.activity.progressBar, p.getDuration(), new UnitPreviewPlaybackCondition(this));
    }
}
