/*
 * Checks the profile form before calling submitProfile, giving a horizontal shake animation as
 * feedback on the field at fault. Both fields are trimmed first. A password shorter than 8
 * characters shakes the password field, and nothing is submitted.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.Anim;

class ValidatingSubmitClickListener implements View.OnClickListener{

	final SpUserProfileUiActivity activity;
	
	ValidatingSubmitClickListener(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// submit has been called
			           Animation anim = AnimationUtils.loadAnimation(
			                   activity.getApplicationContext(), Anim.shake_horizontal);
			           String password = activity.editPassword.getText().toString().trim();
			           String email = activity.editName.getText().toString().trim();
			           // Example: "  abc1234  " trims to 7 characters and fails; the isEmpty test
			           // is already covered by the length check.
			           if (!TextUtils.isEmpty(password) && password.length() >= 8) {
			               if (TextUtils.isEmpty(email)) { // fall back to the stored email
			        	       email = TrainerApplication.getSettings().getUserAlias();
			               } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			                   activity.editName.startAnimation(anim);
			               }
			        	   activity.submitProfile(password, email);
			           } else {
			               activity.editPassword.startAnimation(anim);
			           }
			 		}

}
