package com.velbetec.speechtrainer.sp_new_client.login;

/**
 * Startup conditions that are reported to the listener through onStartupStatus.
 */
public enum StartupStatus
{
    /**
     * not enough connectivity
     */
    NO_CONNECITIVITY,

    /**
     * Running in emulator
     */
    IS_EMULATOR,

    /**
     * An account exists.
     */
    ACCOUNT_EXISTS,

    /**
     * No valid data.
     */
    NO_DATA,

    /**
     * No status.
     */
    NONE;
}
