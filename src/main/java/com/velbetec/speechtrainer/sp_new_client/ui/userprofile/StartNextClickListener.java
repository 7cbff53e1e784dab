/*
 * On click, starts the home intent from the application's intents factory, marked with
 * sender_is_dashboard set to true. It then finishes this activity, so the profile screen is not
 * left behind in the back stack.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.content.Intent;
import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;

class StartNextClickListener implements View.OnClickListener{

	final SpUserProfileUiActivity activity;
	
	StartNextClickListener(SpUserProfileUiActivity activity) {
		this.activity = activity;
		
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = TrainerApplication.getIntentsFactory().createHomeIntent();
		intent.putExtra("sender_is_dashboard", true);
		activity.startActivity(intent);
		activity.finish();
		
	}

}
