/*
 * Renews the LMS session for email and guest accounts when manager.enabled, the session-expired
 * flag, is set. Credentials come from the speech engine, falling back to the data store when
 * empty, and after login setAuthenticatedUserData is called with the guest flag. Because result
 * starts at OK, Facebook accounts and unexpired sessions skip the network and go straight to
 * notifyStartupStatus. LmsException codes are mapped directly where known, other exceptions give
 * NO_DATA, and onPostExecute reports once and clears the listener.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.logging.LogKt;
import billing.plans.LmsException;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sync.LmsConnector;
import com.velbetec.speechtrainer.util.NetworkHelper;

class LmsSessionTask extends AsyncTask<Void, Void, ConnectionResult> {

    final LoginManager manager;

    /**
     * Starts at OK, so every path that sends no request counts as success.
     */
    ConnectionResult result = ConnectionResult.OK;

    LmsConnector.AuthResult loginResponse = new LmsConnector.AuthResult();

    LmsSessionTask(LoginManager manager) {
        this.manager = manager;
    }


    @Override
    protected ConnectionResult doInBackground(Void... voids) {
        try {
            if (manager.getAccountType() == AccountType.EMAIL
                    || manager.getAccountType() == AccountType.GUEST) {

                String userName = TrainerApplication.getSpeechEngine().getUsername();
                // A null or empty value from the speech engine falls back to the stored USER_NAME;
                // the password below works the same way.
                if (userName == null || TextUtils.isEmpty(userName)) {
                    userName = TrainerApplication.getDataStore().getString(SessionKey.USER_NAME);
                }

                String password = TrainerApplication.getSpeechEngine().getPassword();
                if (password == null || TextUtils.isEmpty(password)) {
                    password = TrainerApplication.getDataStore().getString(SessionKey.PASSWORD);
                }

                LogKt.errorWithTag(".sp_feature.Login", "Account used is " + manager.getAccountType().name());
                LogKt.errorWithTag(".sp_feature.Login", "User name used is " + userName);
                LogKt.errorWithTag(".sp_feature.Login", "User password used is ***");
                String sessionToken = manager.getGcmRegistrationId();
                // With enabled false nothing is sent and result stays OK.
                if (manager.enabled) {
                    loginResponse = manager.syncSource.login(userName, password, sessionToken);

                    if (loginResponse.success) {
                        // Replaces the first response; the guest flag comes from the accountType
                        // field.
                        loginResponse = manager.syncSource.setAuthenticatedUserData(loginResponse.session, userName,
                                                            password, sessionToken,
                                                            manager.accountType.equals(AccountType.GUEST));
                        if (loginResponse.metadataLoaded) {
                            manager.syncSource.currentSession();
                        } else {
                            // No metadata retry here: a missing load is mapped straight from the
                            // error code.
                            result = manager.getConnectionResultFromCode(loginResponse.errorCode,
                                                          (manager.getAccountType() == AccountType.GUEST));
                        }
                    } else {
                        result = manager.getConnectionResultFromCode(loginResponse.errorCode,
                                                      (manager.getAccountType() == AccountType.GUEST));
                    }
                }
            }

        } catch (LmsException e) {
            int errorCode = e.getErrorCode();
            // Copied into loginResponse so the fallback mapping below uses the exception's code.
            loginResponse.errorCode = errorCode;

            // wrong user name or password
            if(errorCode == 2) {
                // Code 2 maps to USERNAME_PASSWORD_MISMATCH, -1 to SYSTEM_ERROR, and 3 or 20 to
                // LICENSE_EXPIRED; any other code, say 7, goes through getConnectionResultFromCode
                // with the guest flag.
                result = ConnectionResult.USERNAME_PASSWORD_MISMATCH;

            } else if(errorCode == -1) {
                result = ConnectionResult.SYSTEM_ERROR;

            } else if(errorCode == 3 || errorCode == 20) {
                result = ConnectionResult.LICENSE_EXPIRED;

            } else {
                result = manager.getConnectionResultFromCode(loginResponse.errorCode, (manager.accountType.equals(AccountType.GUEST)));
            }
        }
        catch (Exception e) {
            // Any other exception overrides the OK default with NO_DATA.
            result = ConnectionResult.NO_DATA;
            LogKt.errorWithTag(".sp_feature.Login",
                               String.format("An error with the following details has occured while authenticating for LMS session " +
                                                     "with facebook user stack trace%n%s", NetworkHelper.stackTraceToString(e)));
        }

        return result;
    }

    protected void onPostExecute(ConnectionResult result) {
        // Uses the parameter, which is the value doInBackground returned.
        if (result.equals(ConnectionResult.OK)) {
            manager.notifyStartupStatus();
        } else if (manager.listener != null) {
            manager.listener.onConnectionResult(result);
        }

        manager.listener = null;
    }
}
