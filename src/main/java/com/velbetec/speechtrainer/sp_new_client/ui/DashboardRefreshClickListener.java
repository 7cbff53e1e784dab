/*
 * Click handler that reruns the dashboard's permission check, then cancels the permission dialog
 * whenever one is referenced.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardRefreshClickListener implements View.OnClickListener {
	final SpDashboardFlatUiActivity activity;

	DashboardRefreshClickListener(SpDashboardFlatUiActivity activity){
		this.activity=activity;
	}


	@Override
	public void onClick(View view) {
		activity.checkPermissions();
		if (activity.permissionDialog != null) {
			activity.permissionDialog.cancel();
		}
	}
}
