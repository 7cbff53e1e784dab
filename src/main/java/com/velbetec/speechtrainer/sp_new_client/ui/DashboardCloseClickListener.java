/*
 * Click handler that finishes the dashboard activity on any click, whatever view was clicked.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardCloseClickListener implements View.OnClickListener {
	final SpDashboardFlatUiActivity activity;
	DashboardCloseClickListener(SpDashboardFlatUiActivity activity){
		this.activity=activity;
	}


	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
