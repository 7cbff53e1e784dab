/*
 * One-time listener run when the sliding menu closes. It performs the menu item's click listener,
 * or else starts its intent, then unregisters itself.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter.MenuItem;

class SlidingMenuClosedListener implements SlidingMenu.OnClosedListener {
	final FlatDashboardItemClickListener activity;
	final MenuItem menuItem;
	final View view;

	SlidingMenuClosedListener(FlatDashboardItemClickListener activity, MenuItem menuItem, View view){
		this.activity=activity;
		this.menuItem=menuItem;
		this.view=view;
	}

	@Override
	public void onClosed() {
		// The click listener takes priority over the intent, and with neither set nothing runs.
		if (menuItem.clickListener != null) {
			menuItem.clickListener.onClick(view);
		} else if (menuItem.intent != null) {
			activity.activity.startActivity(menuItem.intent);
		}
		activity.activity.slidingMenu.setOnClosedListener(null);
	}
}
