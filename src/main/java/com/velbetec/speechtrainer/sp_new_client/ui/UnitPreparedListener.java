/*
 * Once the player has prepared the sentence video, this listener shows the server sentence and
 * subtitle background and schedules the subtitles through PlaybackScheduler. PlaybackCheck decides
 * when that schedule stops.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.velbetec.speechtrainer.player.PlaybackScheduler;

class UnitPreparedListener implements MediaPlayer.OnPreparedListener {
    UnitPreparedListener(UnitDialogTask task) {
        this.owner = task;
    }

    final UnitDialogTask owner;

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        owner.activity.serverSentence.setVisibility(View.VISIBLE);
        owner.activity.subtitlesBackground.setVisibility(View.VISIBLE);
        // new Handler() binds to the looper of the thread running onPrepared, so subtitle updates
        // run on that thread.
        Handler handler = new Handler();
        long unitId = owner.activity.getUnit().owner.id;
        PlaybackScheduler.schedule(
                handler,
                unitId,
                owner.subtitles,
                owner.activity.serverSentence,
                null,
                1,
                new PlaybackCheck(UnitPreparedListener.this));
    }
}
