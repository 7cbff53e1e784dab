/*
 * Changes credentials through the stats tracker in the background behind a progress dialog. A zero
 * resultCode2 stores the returned username as the user alias and calls refreshUserName; any other
 * code is returned as the result. onPostExecute shows an error dialog only when an exception left
 * the result null. Otherwise it clears editing and toggles edit mode.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.logging.Logger;
import billing.plans.CredentialsApi;
import billing.plans.LmsException;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

import java.io.IOException;

import org.xml.sax.SAXException;

class UiSignInTask extends AsyncTask<Void, Void, Integer> {
	
	ProgressDialog progressDialog;
	String errorMessage;
	/**
	 * Starts as the generic sign-in-failed title; only LMS error code 4 replaces it.
	 */
	String title;
	final String email;
	final String password;
	final SpUserProfileUiActivity activity;
	UiSignInTask(SpUserProfileUiActivity activity, String email, String password) {
		super();
		this.activity = activity;
		this.email = email;
		this.password = password;
		title = activity.getString(StringResources.sign_in_failed_title);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		progressDialog.dismiss();
		// A nonzero code also counts as non-null: a resultCode2 of 3 returns 3, so no dialog
		// appears and the screen leaves edit mode just as after a success.
		if (result == null) {
			DialogUtils.showDialog(activity, title, errorMessage, -1);
		}
		else{
			activity.editing = false;
			activity.toggleEditMode();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		activity.isGuest = true;
		progressDialog =  DialogUtils.showProgressDialog(activity,
				activity.getText(StringResources.please_wait),
				activity.getText(StringResources.wait_while_register_message));
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer result = null;

		try {
			CredentialsApi.CredentialsResponse r = TrainerApplication.getStatsTracker()
					.changeCredentials(email, password, false);
			if (r.resultCode2 == 0) {
				result = 0;
				TrainerApplication.getSettings().setUserAlias(r.username);
				activity.refreshUserName();
			} else {
				result = r.resultCode2;
			}
		} catch (LmsException e) {
			// Code 4 gets the email sign-in message and title, 10001 the too-many-devices body,
			// and any other code the exception's localized text; each case is then logged.
			switch (e.getErrorCode()) {
			case 4:
				errorMessage = activity.getString(StringResources.email_sign_in_fail);
				title = activity.getString(StringResources.email_sign_in_fail_title);
				break;
			case 10001: // max devices
				errorMessage = activity.getString(StringResources.sign_in_failed_too_many_devices_body);
				break;
			default:
				errorMessage = e.getLocalizedMessage();

			}

			Logger.error(activity.getLogTag(), "Failed LMS service call:", e);
		} catch (IOException e) {
			Logger.error(activity.getLogTag(), "Connection error:", e);
			errorMessage = activity.getString(StringResources.error_unable_to_connect);
		} catch (SAXException e) {
			Logger.error(activity.getLogTag(), "Response parse error:", e);
			errorMessage = activity.getString(StringResources.error_can_not_understand_server_response);
		}

		return result;
	}

}
