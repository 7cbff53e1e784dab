/*
 * Background thread that drives the speak level meter. It posts RecordingStartTask once, then a
 * VolumeLevelTask about every 50 ms while the activity is recording, then ResetLevelTask.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.logging.Logger;

class LevelMeterThread extends Thread {
    LevelMeterThread(SpUnitDialogUiActivity activity) {
        this.activity = activity;
    }

    final SpUnitDialogUiActivity activity;

    @Override
    public void run() {
        activity.runOnUiThread(new RecordingStartTask(LevelMeterThread.this));
        while (activity.recording) {
            activity.runOnUiThread(new VolumeLevelTask(LevelMeterThread.this));
            try {
                sleep(50);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps running until recording turns false.
                Logger.logException("SP_ST SpUnitMenuUiActivity", e);
            }
        }
        activity.runOnUiThread(new ResetLevelTask(LevelMeterThread.this));
    }
}
