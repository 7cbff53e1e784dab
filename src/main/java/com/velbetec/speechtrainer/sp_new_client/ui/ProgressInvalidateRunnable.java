/*
 * Second redraw posted by the download-complete runnable, reaching the catalog's unit list through
 * that runnable's fragment field.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class ProgressInvalidateRunnable implements Runnable {

	final DownloadCompleteRunnable outer;

	ProgressInvalidateRunnable(DownloadCompleteRunnable downloadCompleteRunnable) {
		super();
		this.outer = downloadCompleteRunnable;
	}

	public void run() {
		outer.outer.unitList.invalidateViews();
	}
}
