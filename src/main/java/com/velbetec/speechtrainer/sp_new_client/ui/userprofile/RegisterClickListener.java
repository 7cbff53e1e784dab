/*
 * Opens the registration screen with the extra "sender_is_dashboard" set to true. It then finishes
 * the profile activity, so the profile screen is not left behind the new screen.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.content.Intent;
import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;

class RegisterClickListener implements View.OnClickListener {

	final SpUserProfileMaterialUiActivity activity;

	RegisterClickListener(SpUserProfileMaterialUiActivity SdCardClickListener) {
		this.activity = SdCardClickListener;
	}

	@Override
	public void onClick(View V) {
		Intent registerIntent = new Intent(activity,
				SpRegisterUiActivity.class);
		registerIntent.putExtra(
				"sender_is_dashboard", true);
		activity.startActivity(registerIntent);
		activity.finish();
	}
}
