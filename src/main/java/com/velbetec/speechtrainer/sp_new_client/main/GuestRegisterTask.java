/*
 * Calls registerAndStoreCredentials with the device ID off the UI thread and turns the outcome
 * into a user-facing message. doInBackground stores a localized errorMessage for each caught
 * failure and returns the exception. onPostExecute, on the UI thread, judges success by that
 * message. On success it sets the guest alias and retries the stored login; on failure it shows a
 * dialog whose callback reports the exception and finishes the activity. Lost connectivity
 * overrides both.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.content.Context;
import android.os.AsyncTask;

import app.logging.Logger;
import billing.plans.LmsException;
import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;
import com.velbetec.speechtrainer.sync.SyncSource;
import com.velbetec.speechtrainer.util.NetworkHelper;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Registers the device as a guest user in the background.
 */
class GuestRegisterTask extends AsyncTask<Void, Void, Exception> {

    final SpMainActivity activity;

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it with the
     * write visible; stays null when no exception was caught.
     */
    String errorMessage = null;

    GuestRegisterTask(SpMainActivity activity) {
        this.activity=activity;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        SyncSource source = TrainerApplication.getStatsTracker();

        String deviceID = TrainerApplication.getDeviceInfo().getDeviceId();
        try {
            // The device ID is passed as both first arguments, with an empty third argument; any
            // of the three caught exceptions ends the task early.
            source.registerAndStoreCredentials(deviceID, deviceID, "", true);
        } catch (IOException e) {
            Logger.error(activity.TAG, "Connection error:", e);
            errorMessage = activity.getString(StringResources.error_unable_to_connect);
            return e;
        } catch (LmsException e) {
            // Error code 4 selects the user_already_exists text, formatted with the support email
            // string; code 10001 selects the too-many-devices text.
            if (e.getErrorCode() == 4) {
                errorMessage = activity.getString(StringResources.user_already_exists, activity.getString(StringResources.support_email));
                return e;
            }
            if (e.getErrorCode() == 10001) {
                errorMessage = activity.getString(StringResources.sign_in_failed_too_many_devices_body);
                return e;
            }
            // Any other code shows the exception's own localized message.
            errorMessage = e.getLocalizedMessage();
            return e;
        } catch (SAXException e) {
            Logger.error(activity.TAG, "Response parse error:", e);
            errorMessage = activity.getString(StringResources.error_can_not_understand_server_response);
            return e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Exception error) {
        // Runs whatever the outcome, before connectivity is checked.
        TrainerApplication.getSpeechEngine().setUsernameDefault(true);
        Context appCtx = activity.getApplicationContext();
        // Connectivity is tested again here; without it, the no-connectivity error replaces any
        // sign-in message.
        if (NetworkHelper.isNetworkConnected(appCtx)) {
            // Success is decided by errorMessage; the returned exception only goes to the error
            // dialog's callback.
            if (errorMessage == null) {
                TrainerApplication.getSettings().setUserAlias(activity.getString(StringResources.guest_user));
                activity.tryStoredLogin();
            } else {
                DialogUtils.showDialog(activity, activity.getString(StringResources.sign_in_failed_title), errorMessage, -1, new ErrorDismissCallback(this,error));
            }
        } else {
            activity.showNoConnectivityError();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, logging the splash-loaded event with the
        // guest label and value 1.
        TrainerApplication.getAnalyticsTracker().logMisc(Event.MiscSplashScreenLoaded, EventLabel.NoLoginGUest.toString(), 1L);
    }
}
