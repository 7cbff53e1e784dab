/*
 * Changes credentials through the stats tracker on a background thread behind a progress dialog. A
 * zero resultCode2 stores the returned username as the user alias and sets signedIn. onPostExecute
 * then refreshes the shown name, swaps the edit block back to the details block and hides the soft
 * keyboard. Exceptions leave the result null with an errorMessage that is shown in a dialog.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.logging.Logger;
import billing.plans.CredentialsApi;
import billing.plans.LmsException;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

import java.io.IOException;

import org.xml.sax.SAXException;

class MaterialSignInTask extends AsyncTask<Void, Void, Integer> {
	
	ProgressDialog progressDialog;
	String errorMessage;
	/**
	 * Written in doInBackground and read in onPostExecute, so the success UI changes run on the UI
	 * thread.
	 */
	boolean signedIn = false;
	/**
	 * Starts as the generic failure title; only LMS error code 4 replaces it.
	 */
	String title;
	final String email;
	final String password;

	final SpUserProfileMaterialUiActivity activity;
	
	MaterialSignInTask(SpUserProfileMaterialUiActivity activity, String email, String password) {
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
		// signedIn and a null result never occur together, because signedIn is set only on the
		// path that also sets the result to 0.
		if (signedIn) {
			activity.updateUserName();
			activity.detailsBlock.setVisibility(View.VISIBLE);
			activity.editDetailsBlock.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard for the window that holds the edit block; flags 0 requests
			// no special hide behaviour.
			imm.hideSoftInputFromWindow(activity.editDetailsBlock.getWindowToken(), 0);
		}
		if (result == null) {
			DialogUtils.showDialog(activity, title, errorMessage, -1);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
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
				signedIn = true;
				TrainerApplication.getSettings().setUserAlias(r.username);
			} else {
				result = r.resultCode2;
			}
		} catch (LmsException e) {
			// Code 4 gets the email-specific message and title, 10001 the too-many-devices body,
			// and any other code the exception's localized message; each case is logged
			// afterwards.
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
