/*
 * Start screen offering Facebook sign-in, guest use, or the privacy policy, each reached through a
 * public click handler that takes a View. The Facebook and guest handlers both log an analytics
 * click and clear stored user data. Only the guest handler ends the screen.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;

public class SpLoginSelectionUiActivity extends SpLoginUiActivityBase {
	public static final int loginSelectionId = SpUiActivityBase.nextRequestCode();


	@Override
	protected String getScreenName() {
		return "Login Selection";
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.login_selection;
	}

	@Override
	protected String getLogTag() {
		return SpLoginSelectionUiActivity.class.getName();
	}

	@Override
	protected int getResultRequestCode() {
		return loginSelectionId;
	}

	public void onFacebookClick(final View view) {
		TrainerApplication.getAnalyticsTracker().logMisc(
				Event.ClickFacebook,
				EventLabel.Null.toString(), null);
		// Marks the stats connection as a Facebook login before user data is cleared; the screen
		// stays open afterwards.
		TrainerApplication.getStatsTracker().getConnection()
				.setLoginProvider(Account.LoginProvider.FACEBOOK);

		((SpTrainerApplication)getApplication()).clearUserData(true, true, true);

	}

	public void onGuestClick(final View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit writes the removal synchronously, so the flag is gone before the activity
        // finishes.
        prefs.edit().remove(SpMainActivity.showLoginKey).commit();
        TrainerApplication.getAnalyticsTracker().logMisc(Event.ClickGuest,
                EventLabel.Null.toString(), null);
        TrainerApplication.getSettings().setUserAlias(
                getString(StringResources.guest_user));
        ((SpTrainerApplication)getApplication()).clearUserData(true, true, false);
        finish();



	}

	public void onPolicyClick(final View view){
		// Opens the policy link string in whatever app handles ACTION_VIEW for that URI.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringResources.privacy_policy_link)));
		startActivity(browserIntent);
	}

}
