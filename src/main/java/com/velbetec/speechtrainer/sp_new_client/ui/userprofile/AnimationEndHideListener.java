/*
 * Hides the hand image once the animation it listens to ends, reaching that image through the
 * banner runnable's activity; the start and repeat callbacks do nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndHideListener implements Animation.AnimationListener {

	final BannerAnimationRunnable activity;

	AnimationEndHideListener(BannerAnimationRunnable banner) {
		activity = banner;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// GONE rather than INVISIBLE, so the image also stops taking layout space.
		activity.activity.handImage.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
