/*
 * Smoothly scrolls the list view captured at construction to the stored adapter position when run,
 * with the catalog fragment held alongside.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.widget.ListView;

class ListSmoothScrollRunnable implements Runnable {
	final CatalogFragment outer;
	final ListView view;
	final int position;

	ListSmoothScrollRunnable(CatalogFragment outer, ListView view, int position) {
		this.outer = outer;
		this.view = view;
		this.position = position;
	}

	public void run() {
		view.smoothScrollToPosition(position);
	}

}
