/*
 * Runs one round of the profile banner animation, then asks the activity's handler to run
 * progressPoller again after 3000 ms. Once animationDone is set, it shakes the hand image and
 * grows the sign-in/shop button; before that, it grows the button only for a signed-in user.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;

class BannerAnimationRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	BannerAnimationRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.animationDone) {
			int visibility = View.INVISIBLE;
			// The hand is visible only for a signed-in user without a picture; otherwise it is
			// shaken while invisible.
			if (activity.isSignedIn && !activity.hasPicture) { 
				visibility = View.VISIBLE;
			}
			activity.handImage.setVisibility(visibility);
			activity.shakeAnimation.setAnimationListener(new AnimationEndHideListener(this));
			activity.handImage.startAnimation(activity.shakeAnimation);
			activity.signInOrShopButton.startAnimation(activity.growAnimation);
		} else {
			if (!activity.animationDone && activity.isSignedIn) {
				activity.signInOrShopButton.startAnimation(activity.growAnimation);
			}
		}
		activity.handler.postDelayed(activity.progressPoller, 3000);
	}

}
