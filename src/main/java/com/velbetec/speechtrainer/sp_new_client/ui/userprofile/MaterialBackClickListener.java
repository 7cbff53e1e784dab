/*
 * Starts the activity's image picker on click through launchImagePicker, holding no state besides
 * the activity reference.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class MaterialBackClickListener implements View.OnClickListener{

	final SpUserProfileMaterialUiActivityBU activity;

	MaterialBackClickListener(SpUserProfileMaterialUiActivityBU activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
				
		activity.launchImagePicker();
	
	}
	
	
	
}
