package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;

import app.tracking.event.Event;

/**
 * Logs the close event with the fragment's category name and a fixed value, then asks the
 * fragment's listener to refresh.
 */
class CloseClickListener implements View.OnClickListener {
	final BannerListFragment fragment;

	CloseClickListener(BannerListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		TrainerApplication
				.getAnalyticsTracker()
				.logShop(Event.ProductListClosed, fragment.category.getDisplayName(),
						BannerListFragment.defaultId);
		// The listener is set only by the fragment constructor, so a fragment recreated by the
		// system without it has a null listener and just closes itself.
		if (fragment.listener != null) {
			fragment.listener.toggleBannerFragment();
		} else {
			fragment.getFragmentManager().popBackStack();
		}
	}

}
