package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

/**
 * Opens the image picker for a new profile picture.
 */
class RefreshClickListener implements View.OnClickListener {

	final SpUserProfileMaterialUiActivity activity;

	RefreshClickListener(SpUserProfileMaterialUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View V) {
		activity.launchImagePicker();
	}
}
