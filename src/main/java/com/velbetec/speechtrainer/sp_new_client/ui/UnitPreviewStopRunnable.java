/*
 * Pauses the preview activity's media player if one exists. Pausing rather than stopping leaves
 * the player able to resume playback later.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class UnitPreviewStopRunnable implements Runnable {

    final SpUnitPreviewUiActivity activity;

    UnitPreviewStopRunnable(final SpUnitPreviewUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.player != null) {
            this.activity.player.pause();
        }
    }

}
