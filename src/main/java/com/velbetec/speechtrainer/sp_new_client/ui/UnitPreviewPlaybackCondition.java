/*
 * Reports active only while the activity is playing audio and its current attempt equals the
 * attempt its prepared listener was built with. A listener from an earlier attempt therefore
 * reports inactive.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.player.PlaybackScheduler;

class UnitPreviewPlaybackCondition implements PlaybackScheduler.ActiveCallback {
    final UnitPreviewMediaPreparedListener owner;

    UnitPreviewPlaybackCondition(UnitPreviewMediaPreparedListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean isActive() {
        return this.owner.activity.isPlayingAudio() && this.owner.activity.attempt == this.owner.attempt;
    }
}
