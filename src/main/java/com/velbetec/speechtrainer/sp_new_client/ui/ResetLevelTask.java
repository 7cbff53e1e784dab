/*
 * Puts the speak animation back to level 0 after recording, below the level 1 used by
 * RecordingStartTask and VolumeLevelTask.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class ResetLevelTask implements Runnable {
    ResetLevelTask(LevelMeterThread thread) {
        this.owner = thread;
    }

    final LevelMeterThread owner;

    @Override
    public void run() {
        final int INITIAL_SPEAK_ANIMATION_LEVEL = 0;
        owner.activity.speakAnimation.getDrawable().setLevel(INITIAL_SPEAK_ANIMATION_LEVEL);
    }
}
