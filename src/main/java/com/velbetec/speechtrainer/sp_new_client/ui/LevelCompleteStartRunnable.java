/*
 * Runnable that starts the level-complete activity's microphone animation when it is executed.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class LevelCompleteStartRunnable implements Runnable {
	final SpLevelCompleteMaterialUiActivity activity;

	LevelCompleteStartRunnable(SpLevelCompleteMaterialUiActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.micAnimation.start();
	}
}
