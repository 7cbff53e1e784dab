/*
 * Login result handler created for each login call. Success hands the listener a token, while
 * cancellation and errors both end in onLoggedOut, so the listener cannot tell those two apart.
 */
package com.velbetec.speechtrainer.sp_new_client.facebook;

import app.logging.LogKt;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Forwards SDK login results to one LoginListener; errors are logged and reported to the
 * listener as logged out.
 */
class LoginCallback implements FacebookCallback<LoginResult> {

    final LoginListener listener;

    LoginCallback(LoginListener loginListener) {
        listener = loginListener;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        // The token string is read from the SDK's current access token, not from loginResult.
        String accessToken = AccessToken.getCurrentAccessToken().i();
        listener.onLoggedIn(accessToken);
    }

    @Override
    public void onCancel() {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        listener.onLoggedOut();
    }

    @Override
    public void onError(FacebookException error) {
        LogKt.errorWithTag(".sp_feature.FacebookLogin", "onError in LoginResult handler");
        listener.onLoggedOut();
    }
}
