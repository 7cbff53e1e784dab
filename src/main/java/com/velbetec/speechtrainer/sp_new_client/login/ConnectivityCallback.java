/*
 * Receives the Facebook login outcome for a ConnectivityCheckTask: a logout reports startup
 * failure once and drops the manager's listener, while a login passes the access token on to
 * manager.facebookLogin.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import com.velbetec.speechtrainer.sp_new_client.facebook.LoginListener;

class ConnectivityCallback implements LoginListener {

    final ConnectivityCheckTask connectivityTask;

    ConnectivityCallback(ConnectivityCheckTask connectivityTask) {
        this.connectivityTask = connectivityTask;
    }

    @Override
    public void onLoggedOut() {

        if (connectivityTask.manager.listener != null) {
            connectivityTask.manager.listener.onStartupFailed();
            connectivityTask.manager.listener = null;
        }

    }

    @Override
    public void onLoggedIn(String accessToken) {
        connectivityTask.manager.facebookLogin(accessToken);
    }
}
