/*
 * Starts a Facebook login only when the device is online. onPreExecute tells the listener login
 * began, doInBackground records connectivity, and onPostExecute either reports NO_CONNECITIVITY or
 * calls FacebookLoginManager with a ConnectivityCallback bound to this task.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.util.NetworkHelper;

class ConnectivityCheckTask extends AsyncTask<Void, Void, Void> {

    final LoginManager manager;

    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private boolean connected;


    ConnectivityCheckTask(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        connected = NetworkHelper.isNetworkConnected(manager.activity);

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {

        if (!connected) {

            if (manager.listener != null) {
                manager.listener.onStartupStatus(StartupStatus.NO_CONNECITIVITY);
            }

        } else {
            FacebookLoginManager.login(manager.activity, new ConnectivityCallback(this));
        }
    }


    @Override
    protected void onPreExecute() {
        if (manager.listener != null) {
            manager.listener.onLoginStarted();
        }
    }

}
