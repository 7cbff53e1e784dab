/*
 * Switches to edit mode on click: it hides the details block, shows the edit block and fills the
 * email field with the stored user alias, replacing any text left there by an earlier edit.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;

class MaterialEditClickListener implements View.OnClickListener{
	
	final SpUserProfileMaterialUiActivityBU activity;

	MaterialEditClickListener(SpUserProfileMaterialUiActivityBU activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.detailsBlock.setVisibility(View.GONE);
		activity.editDetailsBlock.setVisibility(View.VISIBLE);
		activity.emailField.setText(TrainerApplication.getSettings().getUserAlias());
		
	}

}
