package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.sp_new_client.PermissionState;
import com.velbetec.speechtrainer.sp_new_client.RequiredPermissions;

import app.logging.LogKt;

/**
 * Rechecks the mandatory permission and either asks again or closes the activity, depending on
 * whether the permission dialog was shown before.
 */
class PermissionCheckCallable implements kotlin.jvm.functions.Function0<kotlin.Unit> {
	final SpDashboardFlatUiActivity activity;
	final RequiredPermissions permission;

	PermissionCheckCallable(SpDashboardFlatUiActivity activity,RequiredPermissions permission){
		this.activity=activity;
		this.permission=permission;
	}


	@Override
	public kotlin.Unit invoke() {
		if (activity.permissionHelper.getStatus(permission) == PermissionState.GRANTED) {
			LogKt.info("Permissions: user GRANTED AppMandatory");
		} else {
			// Once the dialog has been shown, a denial finishes the activity and shows no dialog.
			if (!activity.permissionDialogShown) {
				LogKt.warning("Permissions: user DENIED AppMandatory");
				activity.showPermissionDialog();
			} else {
				activity.finish();
			}
		}

		// The helper ignores the value returned.
		return null;
	}
}
