/*
 * Pauses the preview activity's player when one is set, and skips a null player.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class PlayerReleaseRunnable implements Runnable {
	final SpUnitPreviewMaterialUiActivity activity;

	PlayerReleaseRunnable(SpUnitPreviewMaterialUiActivity activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		if (activity.player !=null) {
			activity.player.pause();
		}
	}
}
