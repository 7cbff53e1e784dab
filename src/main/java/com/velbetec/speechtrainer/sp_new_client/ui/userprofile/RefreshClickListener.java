package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

/**
 * Asks the activity to reload the profile data.
 */
class RefreshClickListener implements View.OnClickListener {

	final SpUserProfileMaterialUiActivity activity;

	RefreshClickListener(SpUserProfileMaterialUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View V) {
		activity.reloadProfile();
	}
}
