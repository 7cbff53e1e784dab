/*
 * Runs email sign-in off the UI thread. onPreExecute shows a progress dialog, doInBackground
 * either changes credentials or registers a new user, and onPostExecute dismisses the dialog and
 * acts on the result. A null result means failure: the catch blocks fill errorMessage, and
 * sometimes dialogTitle, which onPostExecute then shows. Codes 0 and 1 count as success; both
 * clear the saved showLoginKey preference and run the ready callback. Every non-null result
 * finishes the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainActivity;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;
import com.velbetec.speechtrainer.sync.SyncSource;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import billing.plans.CredentialsApi;
import billing.plans.LmsException;
import app.logging.Logger;

import java.io.IOException;

import org.xml.sax.SAXException;

final class EmailLoginTask extends AsyncTask<Void, Void, Integer> {

 final SpEmailLoginUiActivity activity;
 final String email;
 final String password;

 EmailLoginTask(SpEmailLoginUiActivity activity, String email, String password) {
  this.activity = activity;
  this.email = email;
  this.password = password;
  // Starts as the generic sign-in-failed title; only error code 4 replaces it.
  dialogTitle = activity.getString(StringResources.sign_in_failed_title);
 }

 ProgressDialog progressDialog;
 String errorMessage;
 String dialogTitle;
 int resultCode;
 /**
  * Set only by the register branch; the change-credentials branch leaves it null.
  */
 CredentialsApi.CredentialsResponse registerResult;

 @Override
 protected Integer doInBackground(Void... args) {
  try {

   SyncSource sync = TrainerApplication.getStatsTracker();
   // A non-empty region selects changing the credentials of the existing connection. A null or
   // empty region selects registering a new user.
   if (!TextUtils.isEmpty(sync.getConnection().getRegion())) {
    Logger.debug(
						"SP_ST_SpEmailLoginUiActivity",
						"Lmas change credentials");
    Logger.debug(
						"SP_ST_SpEmailLoginUiActivity",
						"Session Id %s \n UserName %s",
						sync.getConnection().getRegion(), 
						email);
    resultCode = sync.changeCredentials(email, password, false).resultCode2;
    Logger.debug(
			"SP_ST_SpEmailLoginUiActivity",
			"Lmas result code for change credentials %d", resultCode);
   } else {
    Logger.debug(
						"SP_ST_SpEmailLoginUiActivity",
						"Lmas register new user");
    Logger.debug(
						"SP_ST_SpEmailLoginUiActivity",
						"No Session Id \n UserName %s",
						email);
    // The email is passed both as the user name and as the third argument.
    registerResult =
				sync.registerAndStoreCredentials(email, password, email, 
						    false);
    resultCode = registerResult.resultCode2;
    Logger.debug(
			"SP_ST_SpEmailLoginUiActivity",
			"Lmas result code for register new user %d", resultCode);
   }
   // The boxed code tells onPostExecute that the call completed. Each caught exception falls
   // through to return null instead.
   return resultCode;
  } catch (LmsException lmse) {
   // Code 10001 shows the too-many-devices message, and code 4 shows the email-sign-in failure
   // message and title. Any other code uses the exception's localized message and logs no
   // analytics event.
   switch (lmse.getErrorCode()) {
   case 10001:
    errorMessage = activity.getString(StringResources.sign_in_failed_too_many_devices_body);
    TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileLogin, EventLabel.Fail.toString(), 1L);
    break;
   case 4:
    errorMessage = activity.getString(StringResources.email_sign_in_fail);
    dialogTitle = activity.getString(StringResources.email_sign_in_fail_title);
    TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileRegister, EventLabel.Fail.toString(), 1L);
    break;
   default:
    errorMessage = lmse.getLocalizedMessage();
   }
   Logger.error(activity.getLogTag(), "Failed LMS service call:", lmse);
  } catch (IOException ioe) {
   // Connection and parse failures get fixed messages and an exception label, and they keep the
   // default title.
   Logger.error(activity.getLogTag(), "Connection error:", ioe);
   errorMessage = activity.getString(StringResources.error_unable_to_connect);
   TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileRegisterLoginException,
    EventLabel.ExceptionIO.toString(), 1L);
  } catch (SAXException saxe) {
   Logger.error(activity.getLogTag(), "Response parse error:", saxe);
   errorMessage = activity.getString(StringResources.error_can_not_understand_server_response);
   TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileRegisterLoginException,
    EventLabel.ExceptionSAX.toString(), 1L);
  }
  return null;
 }

 @Override
 protected void onPreExecute() {
  progressDialog =
		  DialogUtils.showProgressDialog(activity,
				  activity.getText(StringResources.please_wait),
				  activity.getText(StringResources.wait_while_register_message));
  progressDialog.show();
 }

 @Override
 protected void onPostExecute(Integer result) {
	progressDialog.dismiss();
	// On failure, the default-username flag is set and the error dialog is shown. The activity is
	// not finished.
	if (result == null) {
	 TrainerApplication.getSpeechEngine().setUsernameDefault(true);
	 DialogUtils.showDialog(activity, dialogTitle, errorMessage, -1);
	 return;
	} else {
	 // Any result that came back from the server stores the email as the user alias, whatever its
	 // code.
	 TrainerApplication.getSettings().setUserAlias(email);
	}
	int code = result.intValue();
	TrainerApplication.getSpeechEngine().setUsernameDefault(false);
	// Codes other than 0 and 1 skip analytics, the preference removal and the ready callback, but
	// they still reach finish. For example, code 2 stores the alias, clears the default-username
	// flag and closes the screen.
	boolean validCode = (code == 0 || code == 1);
	if (validCode) {
	 if (result.intValue() == 0) {
	  TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileRegister, EventLabel.Success.toString(), 1L);
	 }
	 // The debug message treats code 1 as login to an existing account and records the region
	 // before logout.
	 if (result.intValue() == 1) {
	  Logger.debug(
							"SP_ST_SpEmailLoginUiActivity",
							"The user is trying to login with an already existing account\n Last session id was - %s\nThis session got removed", 
							TrainerApplication.getStatsTracker().getConnection().getRegion());
	  TrainerApplication.getAnalyticsTracker().logUserProfile(Event.UserProfileLogin, EventLabel.Success.toString(), 1L);
	  TrainerApplication.getSpeechEngine().logout();
	 }
	 Logger.info("SP_ST_SpEmailLoginUiActivity", 
			 "Logged in with email - remove the need to go to" +
	  		" login selection screen");
	 // commit writes the removal synchronously, before finish runs.
	 PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
	  .edit().remove(SpMainActivity.showLoginKey).commit();
	}
	if (validCode) {
	 TrainerApplication.runReadyCallback();
	}
	activity.finish();
 }
}
