/*
 * Authenticates with the LMS using a Facebook access token. doInBackground saves the FACEBOOK
 * account type, hands the GCM id, login provider and token to syncSource, then picks a path from
 * manager flags: with checksRequested it logs the existing Facebook user in again when enabled is
 * true, or keeps the current session by marking the response successful; without it, it either
 * turns the guest session into a Facebook user or registers a new one. A returned username is
 * stored without a password, missing metadata gets one retry, and onPostExecute clears stored
 * credentials on OK before notifying the manager.
 */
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
    /**
     * Returned as NO_DATA when an exception reaches the outer catch before any result is set.
     */
    ConnectionResult result = ConnectionResult.NO_DATA;

    /**
     * Created up front so the keep-session branch can fill its fields without a server call, and
     * so a failed renewal still leaves an object to read.
     */
    LmsConnector.AuthResult loginResponse = new LmsConnector.AuthResult();
    String errorDetails;


    FacebookLoginTask(LoginManager manager, String token) {
        this.manager = manager;
        this.token = token;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {

        try {

            // The labels in this message correspond in order to checksRequested, enabled,
            // guestSession and emptySession.
            LogKt.errorWithTag(".sp_feature.Login",
                                String.format("Started connecting with LMS using facebook credentials, " +
                                               "parameters values is -\n" +
                                               "mInitSession : %s, " +
                                               "mSessionExpired: %s, " +
                                               "mUseSession: %s, " +
                                               "mEmptySession:%s",
                                               String.valueOf(manager.checksRequested), String.valueOf(manager.enabled),
                                               String.valueOf(manager.guestSession), String.valueOf(manager.emptySession)));
            manager.saveAccountType(AccountType.FACEBOOK);
            // This one id is passed as sessionToken to every login, registration and retry call
            // below.
            String sessionToken = manager.getGcmRegistrationId();
            manager.syncSource.setGcmRegistrationId(sessionToken);
            TrainerApplication.getSpeechEngine().setUsernameDefault(false);

            LogKt.infoWithTag(".sp_feature.Login", String.format("Facebook connected succesfully with token %s", "***"));

            // Provider and token are set on the connection before any branch, so all paths below
            // use the Facebook credentials.
            manager.syncSource.getConnection().setLoginProvider(Account.LoginProvider.FACEBOOK);
            manager.syncSource.setFacebookToken(token);

            if (manager.checksRequested) {
                LogKt.errorWithTag(".sp_feature.Login", String.format("Initializing session"));
                try {
                    // enabled holds the session-expired flag; true renews the login and refreshes
                    // manager.region from the speech engine, false keeps the old session.
                    if (manager.enabled) {
                        loginResponse = manager.syncSource.loginExistingFacebookUser(token, sessionToken);
                        manager.region = TrainerApplication.getSpeechEngine().getRegion();
                        LogKt.debugWithTag(".sp_feature.Login", "Session expired new session string is - " + manager.region);

                    } else {
                        // These values send the keep-session path into the OK branch below with no
                        // network call.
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

                // A guest session is upgraded in place using manager.region; when emptySession is
                // set, region is first refreshed after an isOnline call, and a failure there is
                // only logged, so registration still proceeds with the region as it stands.
                if (manager.guestSession) {
                    LogKt.errorWithTag(".sp_feature.Login", String.format("Facebook connection using existing session (app session)"));
                    if (manager.emptySession) {
                        try {
                            manager.syncSource.isOnline();
                            manager.region = TrainerApplication.getSpeechEngine().getRegion();
                            LogKt.errorWithTag(".sp_feature.Login", "old session was empty or null trying again with new session " + manager.region);
                        } catch (Exception e) {
                            LogKt.errorWithTag(".sp_feature.Login", "Exception exception while trying to change credentials with new session");
                            errorDetails = NetworkHelper.stackTraceToString(e);
                            LogKt.errorWithTag(".sp_feature.Login", String.format("details %s", errorDetails));
                        }
                    }

                    loginResponse = manager.syncSource.registerGuestAsFacebookUser(token, sessionToken, manager.region);

                } else {
                    LogKt.errorWithTag(".sp_feature.Login", "Connecting to facebook, no session will acquire one during registration");
                    loginResponse = manager.syncSource.registerFacebookUser(token, sessionToken);
                }
            }

            LogKt.errorWithTag(".sp_feature.Login", String.format("Login with facebook pass %s loginresponse error code %d loginresponse pull metadata %s", String.valueOf(loginResponse.success), loginResponse.errorCode, String.valueOf(loginResponse.metadataLoaded)));

            // The username is saved whenever the response carries one, even if login failed; the
            // stored password is removed and the speech engine gets a null password.
            if (loginResponse != null && loginResponse.session != null && loginResponse.session.username != null) {
                LogKt.errorWithTag(".sp_feature.Login", String.format("********************* user data %s ************************", String.valueOf(loginResponse.session.username)));
                TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, loginResponse.session.username);
                TrainerApplication.getDataStore().remove(SessionKey.PASSWORD);
                TrainerApplication.getSpeechEngine().saveCredentials(loginResponse.session.username, null/*Password*/, false);
            }

            if (loginResponse.success && loginResponse.metadataLoaded) {
                result = ConnectionResult.OK;

                manager.syncSource.currentSession();

            } else if (loginResponse.success && !loginResponse.metadataLoaded) {
                LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server retrying");
                try {
                    UnitProvider.getInstance().onMetadataVersion(loginResponse.session.unitsMetadataVersion, loginResponse.session.sessionId);
                    // The retry passes the username from the response and a null password.
                    if (manager.syncSource.setAuthenticatedUserData(loginResponse.session, loginResponse.session.username, null, sessionToken, false).metadataLoaded) {
                        result = ConnectionResult.OK;
                        manager.syncSource.currentSession();
                    }
                } catch (Exception e) {
                    LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server");
                    result = ConnectionResult.SYSTEM_ERROR;
                }

            } else {
                result = manager.getConnectionResultFromCode(loginResponse.errorCode, false);
            }

        } catch (Exception e) {
            LogKt.errorWithTag(".sp_feature.Login", String.format("An exception occured after FB connection details are %s", NetworkHelper.stackTraceToString(e)));
        }

        return result;
    }


    protected void onPostExecute(ConnectionResult result) {

        // Logs the connection's region value under the label of an LMS session id.
        LogKt.errorWithTag(".sp_feature.Login", String.format("Authenticated with LMS. LMS session id is %s", manager.syncSource.getConnection().getRegion()));

        if (ConnectionResult.OK.equals(this.result)) {

            // On OK both stored keys are removed, including the username written in
            // doInBackground, and each remove result is logged.
            LogKt.errorWithTag(".sp_feature.Login", "User email removed - " + TrainerApplication.getDataStore().remove(SessionKey.USER_NAME) +
                    " Password removed - " + TrainerApplication.getDataStore().remove(SessionKey.PASSWORD));

            manager.notifyStartupStatus();

        } else if (manager.listener != null) {
            manager.listener.onConnectionResult(this.result);
        }

        manager.listener = null;
    }
}
