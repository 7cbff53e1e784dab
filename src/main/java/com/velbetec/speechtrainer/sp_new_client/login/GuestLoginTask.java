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
    final String credential;
    ConnectionResult result = ConnectionResult.NO_DATA;
    LmsConnector.RegisterResult registrationResponse;
    LmsConnector.AuthResult loginResponse;


    GuestLoginTask(LoginManager manager, String credential) {
        this.manager = manager;
        this.credential = credential;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {

        if (!NetworkHelper.isNetworkConnected(manager.context)) {

            if (manager.listener != null) {
                manager.listener.onStartupError(StartupStatus.NO_CONNECITIVITY);
            }

        } else {

            try {

                registrationResponse = manager.connector.registerGuest(credential);

                if (registrationResponse.success) {
                    manager.setAccountType(AccountType.GUEST);
                    TrainerApplication.getDataStore().putBoolean("zip_file_extracted", false);
                    sessionToken = manager.getSessionToken();

                    manager.connector.storeCredentials(registrationResponse.session, credential, credential, true);

                    loginResponse = manager.connector.login(credential, credential, sessionToken);
                    LogKt.debugWithTag(".sp_feature.Login", "doInBackground: loginresponse.loginPass = " + loginResponse.success);
                    LogKt.debugWithTag(".sp_feature.Login", "doInBackground: loginresponse.response.ResultCode = " + loginResponse.session.resultCode);
                    if (loginResponse.session.resultCode == 3) {
                        LogKt.debugWithTag(".sp_feature.Login", "doInBackground: will return license expired");
                        result = ConnectionResult.LICENSE_EXPIRED;
                        return result;
                    } else {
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
                            LogKt.debugWithTag(".sp_feature.Login", "doInBackground: Total fail notify user for cause");
                            result = manager.mapErrorCode(loginResponse.errorCode, false);
                        }
                    }
                } else {
                    LogKt.debugWithTag(".sp_feature.Login", "doInBackground: registrationResponse.pass = false");
                    result = manager.mapErrorCode(registrationResponse.errorCode, false);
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

        if (this.result == ConnectionResult.OK) {
            TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, credential);
            TrainerApplication.getDataStore().putString(SessionKey.PASSWORD, credential);
            TrainerApplication.getSettings().setUserAlias(manager.context.getString(StringResources.guest_user));
            manager.onAuthenticated();

        } else {
            if (manager.listener != null) {
                manager.listener.onLoginError(this.result);
            }
        }

        manager.listener = null;
    }
}
