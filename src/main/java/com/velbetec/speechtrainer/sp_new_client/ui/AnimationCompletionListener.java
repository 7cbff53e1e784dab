/*
 * Hands the end of a MediaPlayer clip back to the dialog screen, together with the list group and
 * row view that were captured when playback began.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

class AnimationCompletionListener implements MediaPlayer.OnCompletionListener {

    AnimationCompletionListener(SpDialogScriptUiActivity activity, ViewGroup group, View view) {
        this.activity = activity;
        this.group = group;
        this.view = view;
    }

    final SpDialogScriptUiActivity activity;
    final ViewGroup group;
    final View view;

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Passing the same group and view lets stopPlayback clear the state of exactly the row
        // that was playing.
        activity.stopPlayback(group, view);
    }
}
