/*
 * Leaves edit mode on click: it clears the activity's editing flag and then calls toggleEditMode,
 * which therefore runs with editing already false.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class ClearEmailClickListener implements View.OnClickListener{

	final SpUserProfileUiActivity activity;
	
	ClearEmailClickListener(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.editing = false;
		activity.toggleEditMode();		
	}

}
