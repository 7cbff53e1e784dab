/*
 * On click, opens the main screen with the sender_is_dashboard extra set to true; unlike
 * StartNextClickListener, it does not finish the current activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.content.Intent;
import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity;

class DashboardClickListener implements View.OnClickListener{

	final SpUserProfileMaterialUiActivityBU activity;

	DashboardClickListener(SpUserProfileMaterialUiActivityBU activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity, SpMainUiActivity.class);
		intent.putExtra("sender_is_dashboard", true);
		activity.startActivity(intent);
	}
	
	
	
}
