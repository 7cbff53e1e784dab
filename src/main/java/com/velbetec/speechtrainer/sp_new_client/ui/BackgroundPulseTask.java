/*
 * Self-reposting pulse that sets the speak-again button's background level from microphone volume
 * while the activity is recording, and resets it to zero once recording stops.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Handler;

import com.velbetec.speechtrainer.worker.AudioInputWorker;

class BackgroundPulseTask implements Runnable {

    BackgroundPulseTask(SpDialogScriptUiActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    final SpDialogScriptUiActivity activity;
    final Handler handler;

    @Override
    public void run() {
        if (activity.recording) {
            final double MAX_LEVEL = 12.0;
            // The fourth root lifts quiet input: an average gain of 0.0625 has fourth root 0.5,
            // and 0.5 times 12 gives level 6.
            double gain = Math.pow(AudioInputWorker.getAverageGain(), 0.25);
            int level = (int) (gain * MAX_LEVEL);
            activity.speakAgainButton.getBackground().setLevel(level);
            final int SAMPLING_INTERVAL = 50;
            // Reposting this same task every 50 ms keeps the loop alive only while recording is
            // true; the else branch ends it.
            handler.postDelayed(this, SAMPLING_INTERVAL);
        } else {
            final int ZERO_LEVEL = 0;
            activity.speakAgainButton.getBackground().setLevel(ZERO_LEVEL);
        }
    }
}
