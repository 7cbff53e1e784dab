/*
 * Logs an existing email user in with a username and password on a worker thread, without
 * registering. doInBackground logs in through syncSource, saves the EMAIL account type on success
 * and calls setAuthenticatedUserData; if metadata is not loaded it calls onMetadataVersion and
 * setAuthenticatedUserData once more. onPostExecute stores the credentials and uses the username
 * as the alias on OK, otherwise reports offline or the mapped result, and clears the listener.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import app.logging.LogKt;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sync.LmsConnector;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.UnitProvider;

class TokenLoginTask extends AsyncTask<Void, Void, ConnectionResult> {

    final LoginManager manager;
    final String username;
    final String password;

    /**
     * Stays NO_DATA if the outer catch fires or the metadata retry fails without throwing.
     */
    ConnectionResult result = ConnectionResult.NO_DATA;
    LmsConnector.AuthResult loginResponse;
    String sessionToken;
    /**
     * Distinguishes a missing network, reported as NO_CONNECITIVITY, from a failed request.
     */
    boolean offline;


    TokenLoginTask(LoginManager manager, String username, String password) {
        this.manager = manager;
        this.username = username;
        this.password = password;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {

        if (!NetworkHelper.isNetworkConnected(manager.activity)) {

            offline = true;

        } else {
            try {
                sessionToken = manager.getGcmRegistrationId();
                loginResponse = manager.syncSource.login(username, password, sessionToken);

                if (loginResponse.success) {
                    // Saved after the server accepts the login but before metadata is confirmed,
                    // so it stays saved even if the retry fails.
                    manager.saveAccountType(AccountType.EMAIL);
                    // Replaces the login response; the session used by the retry below comes from
                    // this second response.
                    loginResponse = manager.syncSource.setAuthenticatedUserData(loginResponse.session, username, password,
                                                        sessionToken, false);
                    // For example, a login that succeeds with no metadata and then loads it on the
                    // retry still ends with OK.
                    if (loginResponse.metadataLoaded) {

                        result = ConnectionResult.OK;
                        manager.syncSource.currentSession();

                    } else {
                        LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server retrying");
                        try {
                            UnitProvider.getInstance().onMetadataVersion(loginResponse.session.unitsMetadataVersion,
                                                                         loginResponse.session.sessionId);
                            if (manager.syncSource.setAuthenticatedUserData(loginResponse.session, username, password,
                                                                 sessionToken, false).metadataLoaded) {
                                result = ConnectionResult.OK;
                                manager.syncSource.currentSession();
                            }
                        } catch (Exception e) {
                            LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server");
                            result = ConnectionResult.SYSTEM_ERROR;
                        }

                    }
                } else {
                    // An unsuccessful login is mapped from its error code with the guest argument
                    // false.
                    result = manager.getConnectionResultFromCode(loginResponse.errorCode, false);
                }

            } catch (Exception e) {
                LogKt.errorWithTag(".sp_feature.Login",
                                   String.format("Exception during guest registration %s",
                                                 NetworkHelper.stackTraceToString(e)));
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
        if (ConnectionResult.OK.equals(this.result)) {
            TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, username);
            TrainerApplication.getDataStore().putString(SessionKey.PASSWORD, password);
            // The alias is set to the username because this flow takes no separate alias.
            TrainerApplication.getSettings().setUserAlias(username);
            manager.notifyStartupStatus();

        } else if (offline) {
            if (manager.listener != null)
                manager.listener.onStartupStatus(StartupStatus.NO_CONNECITIVITY);
        } else if (manager.listener != null) {
            manager.listener.onConnectionResult(this.result);
        }

        // Cleared after every outcome so the listener gets a single report from this task.
        manager.listener = null;
    }
}
