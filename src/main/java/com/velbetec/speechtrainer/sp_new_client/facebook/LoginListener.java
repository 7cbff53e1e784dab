package com.velbetec.speechtrainer.sp_new_client.facebook;

/**
 * The interface should be implemented by objects
 * interested in facebook login/logout events.
 */
public interface LoginListener {
    /**
     * Receives the SDK access token string on successful login.
     */
    void onLoggedIn(String accessToken);

    /**
     * Also called when the user cancels the login flow.
     */
    void onLoggedOut();
}
