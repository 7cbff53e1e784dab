/*
 * On click, clears the stored user data with all three flags false, then starts the owning
 * email-login activity's login flow.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;

final class EmailLoginClickListener implements View.OnClickListener {
	final SpEmailLoginUiActivity activity;

	EmailLoginClickListener(SpEmailLoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean credentialsOnly = false;
		boolean deleteAudio = false;
		boolean syncData = false;
		((SpTrainerApplication) activity.getApplication()).clearUserData(credentialsOnly, deleteAudio, syncData);
		// The clear runs before the login starts, so the login begins after the data reset.
		activity.startLogin();
	}
}
