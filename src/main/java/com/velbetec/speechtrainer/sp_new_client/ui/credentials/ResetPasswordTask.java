/*
 * Sends a password-reset request for one email address off the UI thread and reports the outcome
 * in a dialog on the owning retrieve-password activity. onPreExecute shows a progress dialog.
 * doInBackground calls the credentials API and returns any exception instead of throwing it.
 * onPostExecute dismisses the dialog, logs an analytics event and picks a success or failure
 * message from that returned value.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

import billing.plans.CredentialsApi;
import billing.plans.LmsException;
import app.tracking.event.Event;
import app.tracking.event.EventLabel;

class ResetPasswordTask extends AsyncTask<String, Void, Exception> {
    final SpRetrievePasswordUiActivity activity;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI thread.
     */
    ProgressDialog progressDialog;

    ResetPasswordTask(SpRetrievePasswordUiActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogUtils.showProgressDialog(activity, activity
                .getString(StringResources.please_wait), "");
        progressDialog.show();
    }

    @Override
    protected Exception doInBackground(final String... email) {
        try {
            // Only the first argument is used. With no arguments the index throws inside the try,
            // and that exception comes back as a server-error result.
            CredentialsApi.forgotCredentials(email[0]);
            return null;
        } catch (Exception ex) {
            return ex;
        }

    }

    @Override
    protected void onPostExecute(Exception result) {
        progressDialog.dismiss();
        // On success the dialog's button goes through ResetSuccessListener, which finishes the
        // activity with RESULT_OK. The message embeds the text currently in the activity's email
        // field.
        if (result == null) {
            DialogUtils.showDialog(activity,
                    activity.getText(StringResources.cred_recovery),activity.getString(StringResources.cred_recovery_success,activity.emailInput.getText()), Activity.RESULT_OK, new ResetSuccessListener(this));

            TrainerApplication.getAnalyticsTracker().logUserProfile(
                    Event.UserProfileResetPassword,
                    EventLabel.ValidEmailTrue.toString(), null);
        } else {
            final String title;
            final String message;
            // An LmsException is shown as an unknown address and any other exception as a server
            // error; both messages embed the support address.
            if (result instanceof LmsException) {
                title = activity.getString(StringResources.reset_fail_title_unknwon_email);
                message = activity.getString(StringResources.no_user_found_for_email,
                        activity.getString(StringResources.support_email));
            }
            else {
                title = activity.getString(StringResources.reset_fail_title_server_error);
                message = activity.getString(StringResources.reset_fail_message_server_error,
                        activity.getString(StringResources.support_email));
            }
            // Both failure kinds log ValidEmailFalse, so analytics cannot tell them apart.
            TrainerApplication.getAnalyticsTracker().logUserProfile(
                    Event.UserProfileResetPassword,
                    EventLabel.ValidEmailFalse.toString(), null);

            DialogUtils.showDialog(activity, title, message, Activity.RESULT_OK);

        }
    }
}
