/*
 * Requests password recovery for one email off the UI thread while a progress dialog is shown.
 * doInBackground returns null on success or the caught exception, so onPostExecute picks its
 * dialog from that value alone. On success, a confirmation dialog's button closes the activity
 * through ForgotPasswordDialogListener. On failure, an error dialog is shown and the activity
 * stays open.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import billing.plans.CredentialsApi;
import billing.plans.LmsException;

final class ForgotPasswordTask
 extends AsyncTask<String, Void, Exception> {
 final SpForgotPasswordUiActivity activity;

 ForgotPasswordTask(SpForgotPasswordUiActivity activity) {
  this.activity = activity;
 }

 ProgressDialog progressDialog;

 @Override
 protected Exception doInBackground(final String... args) {
	try {
	 // args[0] must hold the email.
	 CredentialsApi.forgotCredentials(args[0]);
	 return null;
	} catch (Exception e) {
	 // Any exception, runtime ones included, is handed to onPostExecute as the result rather than
	 // thrown.
	 return e;
	}
 }

 @Override
 protected void onPreExecute() {
	progressDialog =
		DialogUtils.showProgressDialog(activity,
		activity.getString(StringResources.please_wait), "");
	progressDialog.show();
 }

 @Override
 protected void onPostExecute(final Exception e) {
	progressDialog.dismiss();
	if (e == null) {
	 // The message reads the email field at post time, so it shows the field's current text rather
	 // than args[0].
	 DialogUtils.showDialog(activity,
	  activity.getText(StringResources.cred_recovery),
	  activity.getString(StringResources.cred_recovery_success,
		  activity.emailInput.getText()), -1,
		  new ForgotPasswordDialogListener(this));
	 TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileResetPassword,
			 EventLabel.ValidEmailTrue.toString(), null);
	} else {
	 String title;
	 String message;
	 // An LmsException is reported as an unknown email, and any other exception as a server error.
	 // Both messages name the support email.
	 if (e instanceof LmsException) {
	  title = activity.getString(StringResources.reset_fail_title_unknwon_email);
	  message = activity.getString(StringResources.no_user_found_for_email,
	   activity.getString(StringResources.support_email));
	 } else {
	  title = activity.getString(StringResources.reset_fail_title_server_error);
	  message = activity.getString(StringResources.reset_fail_message_server_error,
			  activity.getString(StringResources.support_email));
	 }
	 TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileResetPassword,
			 EventLabel.ValidEmailFalse.toString(), null);
	 DialogUtils.showDialog(activity, title, message, -1);
	}
 }
}
