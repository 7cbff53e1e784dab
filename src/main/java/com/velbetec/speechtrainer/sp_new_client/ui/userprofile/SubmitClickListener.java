/*
 * Forwards any click to the activity's openShop method, keeping no state of its own.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class SubmitClickListener implements View.OnClickListener{

	final SpUserProfileUiActivity activity;
	
	SubmitClickListener(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openShop();
	}

}
