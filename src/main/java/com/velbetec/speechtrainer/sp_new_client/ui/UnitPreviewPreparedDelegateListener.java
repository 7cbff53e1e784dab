/*
 * Passes each onPrepared call, with the same MediaPlayer, straight to the delegate given at
 * construction.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;

class UnitPreviewPreparedDelegateListener implements MediaPlayer.OnPreparedListener {
    final SpUnitPreviewUiActivity activity;
    final MediaPlayer.OnPreparedListener listener;

    UnitPreviewPreparedDelegateListener(SpUnitPreviewUiActivity that, MediaPlayer.OnPreparedListener delegate) {
        this.activity = that;
        this.listener = delegate;
    }

    @Override
    public void onPrepared(MediaPlayer p) {
        this.listener.onPrepared(p);
    }
}
