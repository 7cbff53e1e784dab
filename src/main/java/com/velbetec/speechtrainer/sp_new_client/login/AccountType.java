package com.velbetec.speechtrainer.sp_new_client.login;

/**
 * Account types marker.
 */
public enum AccountType {

    /**
     * Unauthorized user
     */
    NONE,
    /**
     * Guest user (device id)
     */
    GUEST,
    /**
     * User logged in using email
     */
    EMAIL,
    /**
     * User logged in using Facebook.
     */
    FACEBOOK
}
