/*
 * Enters edit mode on click: it sets editing, fills the name field with the stored user alias and
 * only then calls toggleEditMode, so the field is already filled when the toggle runs.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;

class DefaultEmailClickListener implements View.OnClickListener{

	final SpUserProfileUiActivity activity;
	
	DefaultEmailClickListener(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.editing = true;
		               activity.editName.setText(TrainerApplication.getSettings().getUserAlias());
		               activity.toggleEditMode();
		               
	               }

}
