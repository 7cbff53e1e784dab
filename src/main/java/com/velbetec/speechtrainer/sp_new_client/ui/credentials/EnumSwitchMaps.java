/*
 * Builds two ordinal-indexed tables in a static initializer, mapping each listed ConnectionResult
 * and StartupStatus constant to a small case number that switch statements in this package use.
 * Entries for constants that are not listed stay 0.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.sp_new_client.login.ConnectionResult;
import com.velbetec.speechtrainer.sp_new_client.login.StartupStatus;

/**
 * Ordinal lookup tables used by switch statements
 * over the login and registration error enums
 */
class EnumSwitchMaps {
    /**
     * Sized to the ConnectionResult value count and indexed by ordinal; for example ACCOUNT_EXISTS
     * maps to 1 and OTHER maps to 6.
     */
    static final int[] $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError = new int[ConnectionResult.values().length];
    /**
     * Indexed by StartupStatus ordinal and assigned in the static block after the first table is
     * filled, with IS_EMULATOR 1, ACCOUNT_EXISTS 2 and NO_CONNECITIVITY 3.
     */
    static final int[] $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError;

    static {
        // Each assignment has its own try so that a constant missing from the enum class loaded at
        // run time throws NoSuchFieldError for that entry only; the entry stays 0 while the other
        // entries and class initialization still succeed.
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[ConnectionResult.ACCOUNT_EXISTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[ConnectionResult.NO_DATA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[ConnectionResult.SYSTEM_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[ConnectionResult.TOO_MANY_DEVICES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[ConnectionResult.USERNAME_PASSWORD_MISMATCH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[ConnectionResult.OTHER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError = new int[StartupStatus.values().length];
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError[StartupStatus.IS_EMULATOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError[StartupStatus.ACCOUNT_EXISTS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError[StartupStatus.NO_CONNECITIVITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
