package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.sp_new_client.PermissionState;
import com.velbetec.speechtrainer.sp_new_client.RequiredPermissions;

import app.logging.LogKt;
import support.concurrent.task.Task;

/**
 * Rechecks the mandatory permission and either asks again or closes the activity, depending on
 * closeOnDenial.
 */
class PermissionCheckCallable implements Task<Void> {
	final SpDashboardFlatUiActivity activity;
	final RequiredPermissions permission;

	PermissionCheckCallable(SpDashboardFlatUiActivity activity,RequiredPermissions permission){
		this.activity=activity;
		this.permission=permission;
	}


	@Override
	public Void execute() {
		if (activity.permissionHelper.getState(permission) == PermissionState.GRANTED) {
			LogKt.info("Permissions: user GRANTED AppMandatory");
		} else {
			// When closeOnDenial is set, a denial finishes the activity and shows no dialog.
			if (!activity.closeOnDenial) {
				LogKt.warning("Permissions: user DENIED AppMandatory");
				activity.showPermissionDialog();
			} else {
				activity.finish();
			}
		}

		// Task<Void> needs a return value, and null is the only Void value.
		return null;
	}
}
