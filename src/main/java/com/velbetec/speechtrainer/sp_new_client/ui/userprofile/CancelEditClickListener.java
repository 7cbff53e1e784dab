/*
 * Switches the profile form to its edit block: hides the details block and shows the edit block.
 * It then resets the email field to the speech engine's current username, which replaces anything
 * typed there.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velbetec.speechtrainer.TrainerApplication;

class CancelEditClickListener implements View.OnClickListener {

	final SpUserProfileMaterialUiActivity activity;

	CancelEditClickListener(SpUserProfileMaterialUiActivity nameClickListener) {
		this.activity = nameClickListener;
	}

	@Override
	public void onClick(View V) {
		RelativeLayout detailsBlock = activity.detailsBlock;
		RelativeLayout editDetailsBlock = activity.editDetailsBlock;
		detailsBlock.setVisibility(View.GONE);
		editDetailsBlock.setVisibility(View.VISIBLE);
		EditText emailField = activity.emailField;
		emailField.setText(TrainerApplication.getSpeechEngine().getUsername());
	}
}
