/*
 * Redraws the catalog list for a download still in progress; a value of 99 triggers a redraw,
 * while 100 or more does nothing here.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class ProgressRefreshRunnable implements Runnable {

	final CatalogFragment outer;
	final int progress;

	ProgressRefreshRunnable(CatalogFragment catalogFragment, int progress) {
		super();
		this.outer = catalogFragment;
		this.progress = progress;
	}

	public void run() {
		if (progress < 100) {
			outer.unitList.invalidateViews();
		}
	}
}
