/*
 * Redraws the dashboard's category list rows in place through invalidateViews, leaving the
 * adapter's data untouched.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class DashboardRefreshRunnable2 implements Runnable {
	final SpDashboardUiActivity activity;

	DashboardRefreshRunnable2(SpDashboardUiActivity activity) {
		super();
		this.activity = activity;
	}

	public void run() {
		activity.categoryList.invalidateViews();
	}
}
