/*
 * Forwards MediaPlayer's prepared callback unchanged to the listener given at construction, and
 * also keeps a reference to the preview activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;

class PreparedListenerWrapper implements MediaPlayer.OnPreparedListener {

    final SpUnitPreviewMaterialUiActivity activity;
    final MediaPlayer.OnPreparedListener listener;

    PreparedListenerWrapper(final SpUnitPreviewMaterialUiActivity activity, final MediaPlayer.OnPreparedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // The wrapped listener must be non-null, since it is called here without a check.
        this.listener.onPrepared(mp);
    }

}
