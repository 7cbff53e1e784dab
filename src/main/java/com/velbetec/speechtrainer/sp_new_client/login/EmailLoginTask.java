package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import app.logging.LogKt;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sync.LmsConnector;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.UnitProvider;

class EmailLoginTask extends AsyncTask<Void, Void, ConnectionResult> {

    final LoginManager manager;
    final String username;
    final String password;
    final String alias;

    ConnectionResult result = ConnectionResult.NO_DATA;
    LmsConnector.RegisterResult registrationResponse;
    LmsConnector.AuthResult loginResponse;
    String sessionToken;

    EmailLoginTask(LoginManager manager, String credential, String password, String alias) {
        this.manager  = manager;
        this.username = credential;
        this.password = password;
        this.alias = alias;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {

        if (!NetworkHelper.isNetworkConnected(manager.context)) {

            if (manager.listener != null)
                manager.listener.onStartupError(StartupStatus.NO_CONNECITIVITY);

        } else {

            try {

                registrationResponse = manager.connector.signIn(username, password);

                if (registrationResponse.success) {

                    manager.setAccountType(AccountType.EMAIL);
                    sessionToken = manager.getSessionToken();

                    manager.connector.storeCredentials(registrationResponse.session, username, password, false);

                    loginResponse = manager.connector.login(username, password, sessionToken);

                    if (loginResponse.success && loginResponse.metadataLoaded) {

                        result = ConnectionResult.OK;

                        manager.connector.currentSession();

                    } else if (loginResponse.success && !loginResponse.metadataLoaded) {
                        LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server retrying");
                        try {
                            UnitProvider.getInstance().onMetadataVersion(loginResponse.session.metadataVersion, loginResponse.session.metadataUrl);
                        } catch (Exception e) {
                            LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server");
                            result = ConnectionResult.SYSTEM_ERROR;
                        }

                    } else {
                        result = manager.mapErrorCode(loginResponse.errorCode, false);
                    }
                } else {
                    result = manager.mapErrorCode(registrationResponse.errorCode, false);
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

        if (ConnectionResult.OK.equals(this.result)) {
            TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, username);
            TrainerApplication.getDataStore().putString(SessionKey.PASSWORD, password);
            TrainerApplication.getSettings().setUserAlias(alias);
            manager.onAuthenticated();

        } else {

            if (manager.listener != null)
                manager.listener.onLoginError(this.result);
        }

        manager.listener = null;
    }

}
