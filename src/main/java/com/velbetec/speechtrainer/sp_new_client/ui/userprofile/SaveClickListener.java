/*
 * Reads the email and password fields as typed and hands them to submitCredentials. That method
 * takes the password first and the email second.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

	final SpUserProfileMaterialUiActivity activity;

	SaveClickListener(SpUserProfileMaterialUiActivity RegisterClickListener) {
		this.activity = RegisterClickListener;
	}

	@Override
	public void onClick(View V) {
		final String login = activity.emailField.getText().toString();
		final String pass = activity.passwordField.getText().toString();
		activity.submitCredentials(pass, login);
	}
}
