package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.util.NetworkHelper;

/**
 * Checks connectivity, then starts the Facebook login. The outcome arrives through
 * ConnectivityCallback, not through a task result.
 */
class ConnectivityCheckTask extends AsyncTask<Void, Void, Void> {

    final LoginManager manager;


    ConnectivityCheckTask(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Without a network, startup is reported as NO_CONNECITIVITY and Facebook login is never
        // attempted.
        if (!NetworkHelper.isNetworkConnected(manager.activity)) {

            if (manager.listener != null) {
                manager.listener.onStartupStatus(StartupStatus.NO_CONNECITIVITY);
            }

        } else {
            FacebookLoginManager.login(manager.activity, new ConnectivityCallback(this));
        }

        return null;
    }


    @Override
    protected void onPreExecute() {
        if (manager.listener != null) {
            manager.listener.onLoginSucceeded();
        }
    }

}
