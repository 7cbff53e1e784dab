/*
 * Refreshes the category list by telling the adapter its data changed, then invalidating the list
 * and all its child views.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class DashboardRefreshRunnable3 implements Runnable {
	final SpDashboardFlatUiActivity activity;

	DashboardRefreshRunnable3(SpDashboardFlatUiActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.categoryAdapter.notifyDataSetChanged();
		activity.categoryList.invalidate();
		activity.categoryList.invalidateViews();
	}
}
