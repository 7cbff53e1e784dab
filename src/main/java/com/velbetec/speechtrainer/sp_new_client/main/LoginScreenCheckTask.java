/*
 * Reads the showLoginKey preference off the UI thread (false when absent) and calls
 * showLoginScreen when it is true, otherwise authenticate, both from the background thread.
 * onPostExecute then, on the UI thread, recreates the activity if recreatePending was set and
 * clears the flag, so a later run does not recreate again.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.logging.Logger;

class LoginScreenCheckTask extends AsyncTask<Void, Void, Void> {
    final SpMainActivity activity;
    LoginScreenCheckTask(SpMainActivity activity){
        this.activity=activity;
    }
    @Override
    protected Void doInBackground(Void... params) {
        boolean showLogin = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean(activity.showLoginKey, false);
        Logger.info(activity.TAG, "Should show Login screen: " + String.valueOf(showLogin));
        if (showLogin) {
            activity.showLoginScreen();
        } else {
            activity.authenticate();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {

        if (activity.recreatePending) {
            activity.recreate();
            activity.recreatePending = false;
        }

    }
}
