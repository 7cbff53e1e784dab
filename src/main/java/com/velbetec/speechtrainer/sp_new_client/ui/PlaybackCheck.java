package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.player.PlaybackScheduler;

/**
 * Keeps scheduled subtitle playback going only while the recorder is playing and the activity is
 * still on the same sentence.
 */
class PlaybackCheck implements PlaybackScheduler.ActiveCallback {
    PlaybackCheck(UnitPreparedListener listener) {
        this.owner = listener;
    }

    final UnitPreparedListener owner;

    @Override
    public boolean isActive() {
        // Comparing sentenceCounter with sentenceNumber makes a stale schedule from an earlier sentence
        // stop.
        return owner.owner.activity.player != null && owner.owner.activity.player.isPlaying() && (owner.owner.activity.sentenceCounter == owner.owner.sentenceNumber);
    }
}
