/*
 * Clears the dialog screen's playback state: it marks nothing as playing, drops the remembered
 * group and row, re-enables the group's views and deselects the row.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;
import android.view.ViewGroup;

class ResetSelectionTask implements Runnable {

    ResetSelectionTask(SpDialogScriptUiActivity activity, ViewGroup group, View view) {
        this.activity = activity;
        this.group = group;
        this.view = view;
    }

    final SpDialogScriptUiActivity activity;
    final ViewGroup group;
    final View view;

    @Override
    public void run() {
        activity.isPlaying = false;
        activity.playingGroup = null;
        activity.playingView = null;
        activity.enableAll(group);
        view.setSelected(false);
    }
}
