package com.velbetec.speechtrainer.sp_new_client.login;

/**
 * The connection marker (derived from the connection code)
 */
public enum ConnectionResult
{

    /**
     * We have a functional connection.
     */
    OK,
    /**
     * No connection code was received.
     */
    NO_DATA,
    /**
     * A connection was made, but there was a system error.
     */
    SYSTEM_ERROR,
    /**
     * Account already exists.
     */
    ACCOUNT_EXISTS,
    /**
     * Too many devices are used with the account.
     */
    TOO_MANY_DEVICES,
    /**
     * Any other connection code.
     */
    OTHER,
    /**
     * Missmatch between the username and password.
     */
    USERNAME_PASSWORD_MISMATCH,
    /**
     * The license has expired.
     */
    LICENSE_EXPIRED
}
