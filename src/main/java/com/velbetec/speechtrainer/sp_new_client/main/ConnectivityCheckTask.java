/*
 * Tests network connectivity off the UI thread, then in onPostExecute, which AsyncTask runs on the
 * UI thread, either starts the splash screen or shows the matching error through the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.os.AsyncTask;

import com.velbetec.speechtrainer.util.NetworkHelper;

import java.io.IOException;

class ConnectivityCheckTask extends AsyncTask<Void, Void, SpMainActivity.ConnectivityState> {
    final SpMainActivity activity;

    ConnectivityCheckTask(SpMainActivity activity){
        this.activity=activity;
    }
    @Override
    protected SpMainActivity.ConnectivityState doInBackground(Void... params) {
        // check if connectivity exists
        if (NetworkHelper.isNetworkConnected(activity.getApplicationContext())) {
            return SpMainActivity.ConnectivityState.OK;
        } else {
            return SpMainActivity.ConnectivityState.NO_CONNECITIVITY;
        }
    }

    @Override
    protected void onPostExecute(final SpMainActivity.ConnectivityState state) {
        // The switch has no default branch, so a state without a case shows nothing.
        switch (state) {
            case OK:
                // startSplash is reached only when the network check passed.
                activity.startSplash();
                break;
            case NO_DNS:
                activity.showConnectionError(new IOException("Could not resolve dns ip. Check the log file for more details.\n"), true);
                break;
            case NO_CONNECITIVITY:
                activity.showNoConnectivityError();
                break;
        }
    }

}
