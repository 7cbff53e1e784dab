/*
 * On click, reads the email and password fields and hands them to runUserTask, password first;
 * both are passed untrimmed and unchecked.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class MaterialSaveClickListener implements View.OnClickListener{
	
	final SpUserProfileMaterialUiActivityBU activity;

	MaterialSaveClickListener(SpUserProfileMaterialUiActivityBU activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		String email = activity.emailField.getText().toString();
		String password = activity.passwordField.getText().toString();
		activity.runUserTask(password,email);
	}

}
