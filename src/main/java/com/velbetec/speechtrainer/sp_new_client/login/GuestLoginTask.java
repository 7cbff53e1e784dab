/*
 * Registers a guest account from a single credential and logs it in on a worker thread. The
 * credential serves as both username and password, and the guest flag is true for storing
 * credentials and for the metadata retry. doInBackground registers, saves the GUEST account type,
 * resets the zip_file_extracted flag, stores credentials and logs in; a server result code of 3
 * ends the task early as LICENSE_EXPIRED, otherwise the usual success, metadata retry and
 * error-code mapping follow. onPostExecute stores the credential and the localized guest alias on
 * OK, reports offline or the mapped result otherwise, and clears the listener.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;

import app.logging.LogKt;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sync.LmsConnector;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.UnitProvider;

class GuestLoginTask extends AsyncTask<Void, Void, ConnectionResult> {


    final LoginManager manager;
    String sessionToken;
    boolean offline;
    final String credential;
    /**
     * Stays NO_DATA when the outer catch fires or when the metadata retry fails without throwing.
     */
    ConnectionResult result = ConnectionResult.NO_DATA;
    LmsConnector.RegisterResult registrationResponse;
    LmsConnector.AuthResult loginResponse;


    GuestLoginTask(LoginManager manager, String credential) {
        this.manager = manager;
        this.credential = credential;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {

        if (!NetworkHelper.isNetworkConnected(manager.activity)) {

            offline = true;

        } else {

            try {

                registrationResponse = manager.syncSource.registerGuest(credential);

                if (registrationResponse.success) {
                    manager.saveAccountType(AccountType.GUEST);
                    // Reset only after registration succeeds, so a failed guest registration
                    // leaves this flag untouched.
                    TrainerApplication.getDataStore().putBooleanValue("zip_file_extracted", false);
                    sessionToken = manager.getGcmRegistrationId();

                    // Guest credentials use the same string for name and password, and true marks
                    // the account as a guest.
                    manager.syncSource.storeCredentials(registrationResponse.session, credential, credential, true);

                    loginResponse = manager.syncSource.loginAndApplySession(credential, credential, sessionToken);
                    LogKt.debugWithTag(".sp_feature.Login", "doInBackground: loginresponse.loginPass = " + loginResponse.success);
                    LogKt.debugWithTag(".sp_feature.Login", "doInBackground: loginresponse.response.ResultCode = " + loginResponse.session.resultCode2);
                    // Checked before success or metadata, so a result code of 3 yields
                    // LICENSE_EXPIRED even when loginResponse.success is true.
                    if (loginResponse.session.resultCode2 == 3) {
                        LogKt.debugWithTag(".sp_feature.Login", "doInBackground: will return license expired");
                        result = ConnectionResult.LICENSE_EXPIRED;
                        // The early return skips the closing debug log; onPostExecute still
                        // reports LICENSE_EXPIRED through onConnectionResult.
                        return result;
                    } else {
                        if (loginResponse.success && loginResponse.metadataLoaded) {

                            result = ConnectionResult.OK;

                            manager.syncSource.currentSession();


                        } else if (loginResponse.success && !loginResponse.metadataLoaded) {
                            LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server retrying");
                            try {
                                UnitProvider.getInstance().onMetadataVersion(loginResponse.session.unitsMetadataVersion, loginResponse.session.sessionId);
                                if (manager.syncSource.setAuthenticatedUserData(loginResponse.session, credential, credential, sessionToken, true).metadataLoaded) {
                                    result = ConnectionResult.OK;
                                    manager.syncSource.currentSession();
                                }
                            } catch (Exception e) {
                                LogKt.errorWithTag(".sp_feature.Login", "Failed to pull metadata from server");
                                result = ConnectionResult.SYSTEM_ERROR;
                            }

                        } else {
                            LogKt.debugWithTag(".sp_feature.Login", "doInBackground: Total fail notify user for cause");
                            // A failed login maps its error code with the guest argument set to
                            // false, the same as for registration below.
                            result = manager.getConnectionResultFromCode(loginResponse.errorCode, false);
                        }
                    }
                } else {
                    LogKt.debugWithTag(".sp_feature.Login", "doInBackground: registrationResponse.pass = false");
                    result = manager.getConnectionResultFromCode(registrationResponse.errorCode, false);
                }

            } catch (Exception e) {
                LogKt.errorWithTag(".sp_feature.Login", String.format("Exception during guest registration %s", NetworkHelper.stackTraceToString(e)));
            }
        }

        LogKt.debugWithTag(".sp_feature.Login", "doInBackground: will return connectionResult = " + result.toString() );
        return result;
    }


    protected void onPreExecute() {
        LogKt.debugWithTag(".sp_feature.Login", "onPreExecute");

        if (manager.listener != null) {
            manager.listener.onLoginStarted();
        }
    }


    protected void onPostExecute(ConnectionResult result) {

        // Identity comparison is enough here because ConnectionResult values are compared as enum
        // constants.
        if (this.result == ConnectionResult.OK) {
            TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, credential);
            TrainerApplication.getDataStore().putString(SessionKey.PASSWORD, credential);
            // The alias is the localized guest_user string from the activity's resources, not the
            // credential.
            TrainerApplication.getSettings().setUserAlias(manager.activity.getString(StringResources.guest_user));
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

        // Cleared after every outcome so the listener hears from this task at most once.
        manager.listener = null;
    }
}
