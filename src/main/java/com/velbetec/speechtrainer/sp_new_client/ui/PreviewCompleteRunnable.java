/*
 * Ends the download phase by loading the unit and then starting listening on the owner's activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class PreviewCompleteRunnable implements Runnable {
	final DownloadProgressRunnable owner;

	PreviewCompleteRunnable(DownloadProgressRunnable owner){
		this.owner=owner;
	}

	@Override
	public void run() {
		owner.activity.loadUnit();
		owner.activity.startListen();
	}
}
