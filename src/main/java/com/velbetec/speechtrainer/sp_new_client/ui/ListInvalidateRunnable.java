/*
 * Redraws the catalog's unit list rows in place through invalidateViews, without changing the
 * adapter's data.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class ListInvalidateRunnable implements Runnable {
	final CatalogFragment outer;
	
	ListInvalidateRunnable(CatalogFragment outer) {
		this.outer = outer;
	}

	public void run() {
		outer.unitList.invalidateViews();
	}
}
