package com.velbetec.speechtrainer.sp_new_client.ui;

import app.logging.Logger;

/**
 * Tells the video event listener that the video is about to end.
 */
class VideoAboutToEndRunnable implements Runnable {

	final UnitDialogTask state;
	
	VideoAboutToEndRunnable(UnitDialogTask state) {
		this.state = state;
	}

	public void run() {
		Logger.debug("SP_ST SpUnitMenuUiActivity","Video about to end");
		this.state.videoEventListener.onVideoAboutToEnd();
	}
}
