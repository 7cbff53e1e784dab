/*
 * Click handler that calls d() on the dashboard activity's sliding menu for any click.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardMenuClickListener implements View.OnClickListener {
	final SpDashboardFlatUiActivity activity;

	DashboardMenuClickListener(SpDashboardFlatUiActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.slidingMenu.d();
	}
}
