/*
 * Turns the current guest into an email user and logs that user in on a worker thread.
 * doInBackground reads the region from the speech engine and passes it to registerGuestAsUser; on
 * success it saves the EMAIL account type, stores credentials and logs in, with one metadata retry
 * when login succeeds without metadata. onPostExecute stores username, password and the chosen
 * alias on OK, otherwise reports offline or the mapped result, and always clears the listener.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import app.logging.LogKt;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sync.LmsConnector;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.UnitProvider;

class RegistrationTask extends AsyncTask<Void, Void, ConnectionResult> {

    final LoginManager manager;
    final String password;
    final String username;
    final String alias;
    String sessionToken;
    boolean offline;
    /**
     * Stays NO_DATA if the outer catch fires or the metadata retry fails without throwing.
     */
    ConnectionResult result = ConnectionResult.NO_DATA;
    LmsConnector.RegisterResult registrationResponse;
    LmsConnector.AuthResult loginResponse;
    /**
     * Holds the speech engine region that identifies the guest session being converted.
     */
    String sessionString;


    RegistrationTask(LoginManager manager, String username, String password, String alias) {
        this.manager = manager;
        this.username = username;
        this.password = password;
        this.alias = alias;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {

        if (!NetworkHelper.isNetworkConnected(manager.activity)) {

            offline = true;

        } else {

            try {

                sessionString = TrainerApplication.getSpeechEngine().getRegion();

                // Registration must succeed before the account type changes, so a rejected
                // conversion leaves the stored type as it was.
                registrationResponse = manager.syncSource.registerGuestAsUser(username, password, sessionString);

                if (registrationResponse.success) {
                    manager.saveAccountType(AccountType.EMAIL);
                    sessionToken = manager.getGcmRegistrationId();
                    // Credentials are stored with the registration session before login, with the
                    // guest flag false.
                    manager.syncSource.storeCredentials(registrationResponse.session, username, password, false);
                    loginResponse = manager.syncSource.loginAndApplySession(username, password, sessionToken);

                    if (loginResponse.success && loginResponse.metadataLoaded) {

                        result = ConnectionResult.OK;
                        manager.syncSource.currentSession();

                    } else if (loginResponse.success && !loginResponse.metadataLoaded) {
                        LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server retrying");
                        try {
                            UnitProvider.getInstance().onMetadataVersion(loginResponse.session.unitsMetadataVersion, loginResponse.session.sessionId);
                            // The retry counts only if metadata loads; a second failure without an
                            // exception keeps NO_DATA.
                            if (manager.syncSource.setAuthenticatedUserData(loginResponse.session, username, password, sessionToken, false).metadataLoaded) {
                                result = ConnectionResult.OK;
                                manager.syncSource.currentSession();
                            }
                        } catch (Exception e) {
                            LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server");
                            result = ConnectionResult.SYSTEM_ERROR;
                        }

                    } else {
                        // Login failures and, below, registration failures are both mapped with
                        // the guest argument false.
                        result = manager.getConnectionResultFromCode(loginResponse.errorCode, false);
                    }
                } else {
                    result = manager.getConnectionResultFromCode(registrationResponse.errorCode, false);
                }
            } catch (Exception e) {
                LogKt.errorWithTag(".sp_feature.Login", String.format("Exception during guest registration %s", NetworkHelper.stackTraceToString(e)));
            }
        }

        return result;
    }


    protected void onPreExecute() {
        if (manager.listener != null) {
            manager.listener.onLoginStarted();
        }
    }


    protected void onPostExecute(ConnectionResult result) {

        // Reads the field, which equals the result parameter passed by AsyncTask.
        if (ConnectionResult.OK.equals(this.result)) {
            TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, username);
            TrainerApplication.getDataStore().putString(SessionKey.PASSWORD, password);
            LogKt.errorWithTag(".sp_feature.Login", String.format("Will set the user alias to %s", alias));
            TrainerApplication.getSettings().setUserAlias(alias);
            manager.notifyStartupStatus();

        } else if (offline) {
            if (manager.listener != null) {
                manager.listener.onStartupStatus(StartupStatus.NO_CONNECITIVITY);
            }
        } else {
            if (manager.listener != null) {
                manager.listener.onConnectionResult(this.result);
            }
        }

        // Cleared after every outcome so each run reports to the listener at most once.
        manager.listener = null;
    }

}
