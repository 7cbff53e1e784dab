/*
 * Hides the preview sentence text, then schedules ListenUnitLauncher on the activity's handler one
 * second later. The listen stage therefore starts only after the text has been hidden and redrawn.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class HideTextThenLaunchRunnable implements Runnable {

    final SpUnitPreviewMaterialUiActivity activity;

    HideTextThenLaunchRunnable(final SpUnitPreviewMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.sentenceText != null) {
            this.activity.sentenceText.setVisibility(View.INVISIBLE);
            this.activity.sentenceText.invalidate();
        }
        this.activity.handler.postDelayed(new ListenUnitLauncher(this), 1000);
    }

}
