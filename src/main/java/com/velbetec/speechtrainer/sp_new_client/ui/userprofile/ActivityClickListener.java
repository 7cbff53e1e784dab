/*
 * Forwards any click on the view it is attached to into the activity's pickImage method, keeping
 * no state of its own.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class ActivityClickListener implements View.OnClickListener{

	final SpUserProfileUiActivity activity;
	
	ActivityClickListener(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.pickImage();		
	}

}
