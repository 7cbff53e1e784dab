/*
 * Run from SpMainActivity.tryStoredLogin, the task makes its stats-tracker calls in
 * doInBackground. Any exception goes to onPostExecute on the UI thread, which opens the main flow
 * when there is none.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.os.AsyncTask;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Signs in to the LMS with the stored account, then opens the main flow or shows the error.
 */
class StoredLoginTask extends AsyncTask<Void, Void, Exception> {

    final SpMainActivity activity;

    StoredLoginTask(SpMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            // The return values are ignored; only whether either call throws decides the outcome.
            TrainerApplication.getStatsTracker().isOnline();
            TrainerApplication.getStatsTracker().currentSession();
        } catch (Exception e) {
            Logger.error(activity.TAG, "Stored login failed:", e);
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            activity.openMainFlow();
        } else {
            // false selects the non-fatal dialog, whose report carries this exception.
            activity.showConnectionError(error, false);
        }
    }
}
