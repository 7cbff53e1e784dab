package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import app.logging.LogKt;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sync.LmsConnector;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.UnitProvider;

class FacebookLoginTask extends AsyncTask<Void, Void, ConnectionResult> {


    final LoginManager manager;
    final String token;
    ConnectionResult result = ConnectionResult.NO_DATA;

    LmsConnector.AuthResult loginResponse = new LmsConnector.AuthResult();
    String errorDetails;


    FacebookLoginTask(LoginManager manager, String token) {
        this.manager = manager;
        this.token = token;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {

        try {

            LogKt.errorWithTag(".sp_feature.Login",
                                String.format("Started connecting with LMS using facebook credentials, " +
                                               "parameters values is -\n" +
                                               "mInitSession : %s, " +
                                               "mSessionExpired: %s, " +
                                               "mUseSession: %s, " +
                                               "mEmptySession:%s",
                                               String.valueOf(manager.initSession), String.valueOf(manager.sessionExpired),
                                               String.valueOf(manager.useSession), String.valueOf(manager.emptySession)));
            manager.setAccountType(AccountType.FACEBOOK);
            String sessionToken = manager.getSessionToken();
            manager.connector.setSessionToken(sessionToken);
            TrainerApplication.getSpeechEngine().setGuestUser(false);

            LogKt.infoWithTag(".sp_feature.Login", String.format("Facebook connected succesfully with token %s", "***"));

            manager.connector.getConnection().setLoginProvider(Account.LoginProvider.FACEBOOK);
            manager.connector.setFacebookToken(token);

            if (manager.initSession) {
                LogKt.errorWithTag(".sp_feature.Login", String.format("Initializing session"));
                try {
                    if (manager.sessionExpired) {
                        loginResponse = manager.connector.renewFacebookSession(token, sessionToken);
                        manager.session = TrainerApplication.getSpeechEngine().getSessionString();
                        LogKt.debugWithTag(".sp_feature.Login", "Session expired new session string is - " + manager.session);

                    } else {
                        loginResponse.success = true;
                        loginResponse.metadataLoaded = true;
                        loginResponse.errorCode = 0;
                        LogKt.debugWithTag(".sp_feature.Login", "Using old session");
                    }

                } catch (Exception e) {
                    LogKt.errorWithTag(".sp_feature.Login", "Exception while trying to renew session data");
                    errorDetails = NetworkHelper.stackTraceToString(e);
                    LogKt.errorWithTag(".sp_feature.Login", String.format("details %s", errorDetails));
                }

            } else {

                if (manager.useSession) {
                    LogKt.errorWithTag(".sp_feature.Login", String.format("Facebook connection using existing session (app session)"));
                    if (manager.emptySession) {
                        try {
                            manager.connector.createSession();
                            manager.session = TrainerApplication.getSpeechEngine().getSessionString();
                            LogKt.errorWithTag(".sp_feature.Login", "old session was empty or null trying again with new session " + manager.session);
                        } catch (Exception e) {
                            LogKt.errorWithTag(".sp_feature.Login", "Exception exception while trying to change credentials with new session");
                            errorDetails = NetworkHelper.stackTraceToString(e);
                            LogKt.errorWithTag(".sp_feature.Login", String.format("details %s", errorDetails));
                        }
                    }

                    loginResponse = manager.connector.loginWithFacebookSession(token, sessionToken, manager.session);

                } else {
                    LogKt.errorWithTag(".sp_feature.Login", "Connecting to facebook, no session will acquire one during registration");
                    loginResponse = manager.connector.registerWithFacebook(token, sessionToken);
                }
            }

            LogKt.errorWithTag(".sp_feature.Login", String.format("Login with facebook pass %s loginresponse error code %d loginresponse pull metadata %s", String.valueOf(loginResponse.success), loginResponse.errorCode, String.valueOf(loginResponse.metadataLoaded)));

            if (loginResponse != null && loginResponse.session != null && loginResponse.session.userName != null) {
                LogKt.errorWithTag(".sp_feature.Login", String.format("********************* user data %s ************************", String.valueOf(loginResponse.session.userName)));
                TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, loginResponse.session.userName);
                TrainerApplication.getDataStore().remove(SessionKey.PASSWORD);
                TrainerApplication.getSpeechEngine().setCredentials(loginResponse.session.userName, null/*Password*/, false);
            }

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

        } catch (Exception e) {
            LogKt.errorWithTag(".sp_feature.Login", String.format("An exception occured after FB connection details are %s", NetworkHelper.stackTraceToString(e)));
        }

        return result;
    }


    protected void onPostExecute(ConnectionResult result) {

        LogKt.errorWithTag(".sp_feature.Login", String.format("Authenticated with LMS. LMS session id is %s", manager.connector.getConnection().getRegion()));

        if (ConnectionResult.OK.equals(this.result)) {

            LogKt.errorWithTag(".sp_feature.Login", "User email removed - " + TrainerApplication.getDataStore().remove(SessionKey.USER_NAME) +
                    " Password removed - " + TrainerApplication.getDataStore().remove(SessionKey.PASSWORD));

            manager.onAuthenticated();

        } else if (manager.listener != null) {
            manager.listener.onLoginError(this.result);
        }

        manager.listener = null;
    }
}
