/*
 * Click handler that opens the dashboard activity's shop on any click, whatever view was clicked.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardActionClickListener2 implements View.OnClickListener {
	final SpDashboardFlatUiActivity activity;
	DashboardActionClickListener2(SpDashboardFlatUiActivity activity){
		this.activity=activity;
	}


	@Override
	public void onClick(View v) {
		activity.openShop();
	}
}
