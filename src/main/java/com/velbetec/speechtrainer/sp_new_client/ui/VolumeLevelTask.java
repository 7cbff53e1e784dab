/*
 * Sets the speak animation level from the current microphone gain, mapping it onto levels from 1
 * upward.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.worker.AudioInputWorker;

class VolumeLevelTask implements Runnable {
    VolumeLevelTask(LevelMeterThread thread) {
        this.owner = thread;
    }

    final LevelMeterThread owner;

    @Override
    public void run() {
        final double MAX_LEVEL = 12.0;
        final double LEVEL_RANGE = 9.0;
        final int INITIAL_SPEAK_ANIMATION_LEVEL = 1;
        double gain = Math.pow(AudioInputWorker.getAverageGain(), 0.25);
        int level = (int) (gain * MAX_LEVEL);
        // An average gain of 0.0625 gives 0.5 and level 6; 6/12*9 is 4.5, truncated to 4, plus 1
        // gives 5. A gain of 1 gives 10.
        int targetLevel = (int) ((level / MAX_LEVEL) * LEVEL_RANGE) + INITIAL_SPEAK_ANIMATION_LEVEL;
        owner.activity.speakAnimation.getDrawable().setLevel(targetLevel);
    }
}
