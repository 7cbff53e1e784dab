/*
 * Decides the next startup step for the login manager. doInBackground checks the network and
 * stores LoginManager.isSessionExpired() in manager.enabled, which later tasks read; onPostExecute
 * then acts on the UI thread. Offline, the listener gets NO_CONNECITIVITY and is dropped. Online,
 * a pending REAUTHENTICATE flag forces a fresh login by account type after clearing cached
 * purchase plans and banner metadata; otherwise an expired session starts the LMS session step and
 * a live one goes straight to notifyStartupStatus.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import app.logging.LogKt;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.util.NetworkHelper;

class ChecksAndLoginTask extends AsyncTask<Void, Void, StartupStatus> {

    final LoginManager manager;

    /**
     * Stays NONE unless the device is offline, so in onPostExecute NONE means the network was
     * reachable.
     */
    StartupStatus result = StartupStatus.NONE;



    ChecksAndLoginTask(LoginManager manager) { this.manager = manager;}


    @Override
    protected StartupStatus doInBackground(Void... params) {
        boolean isNetwork = NetworkHelper.isNetworkConnected(manager.activity);
        // Set even when offline, so the expiry flag is current for whatever runs next.
        manager.enabled = LoginManager.isSessionExpired();
        if (!isNetwork) {
            result = StartupStatus.NO_CONNECITIVITY;
        }
        return result;
    }


    protected void onPreExecute() {
        if (manager.listener != null) {
            manager.listener.onLoginStarted();
        }
    }

    @Override
    protected void onPostExecute(StartupStatus startupStatus) {

        if (!startupStatus.equals(StartupStatus.NONE)) {
            if (manager.listener != null) {
                manager.listener.onStartupStatus(startupStatus);
                manager.listener = null;
            }

        } else {

            if (TrainerApplication.getDataStore().getBooleanOrDefault(SessionKey.REAUTHENTICATE, false)) {
                // The flag is removed before the re-login starts, so one flag triggers one forced
                // login.
                TrainerApplication.getDataStore().remove(SessionKey.REAUTHENTICATE);
                LogKt.debugWithTag(".sp_feature.Login", "runChecksAndLogin: reset plans & banners");
                TrainerApplication.getDataStore().remove(SessionKey.PURCHASE_PLANS);
                TrainerApplication.getDataStore().remove(SessionKey.BANNER_LIST_METADATA);

                if (manager.getAccountType() == AccountType.FACEBOOK) {
                    manager.loginFacebook(manager.listener);

                } else if (AccountType.GUEST.equals(manager.accountType)) {
                    manager.loginWithDeviceId(manager.listener);
                } else {
                    // Any account type other than Facebook or guest logs in with the name and
                    // password kept in the data store.
                    manager.login(TrainerApplication.getDataStore().getString(SessionKey.USER_NAME),
                                  TrainerApplication.getDataStore().getString(SessionKey.PASSWORD),
                                  manager.listener);
                }
            } else if (manager.enabled) {
                manager.startLmsSession();
            } else {
                manager.notifyStartupStatus();
            }
        }
    }
}
