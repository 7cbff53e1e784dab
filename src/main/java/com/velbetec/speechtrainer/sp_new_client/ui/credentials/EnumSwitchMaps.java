package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.sp_new_client.login.LoginError;
import com.velbetec.speechtrainer.sp_new_client.login.RegistrationError;

/**
 * Ordinal lookup tables used by switch statements
 * over the login and registration error enums
 */
class EnumSwitchMaps {
    /**
     * Indexed by enum ordinal; entries left at zero match no case, and case numbers start at 1.
     */
    static final int[] $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError = new int[LoginError.values().length];
    static final int[] $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError;

    static {
        // Each entry is guarded on its own so a constant removed from the enum leaves just that
        // slot at zero instead of failing class initialization.
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[LoginError.ACCOUNT_EXISTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[LoginError.NO_DATA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[LoginError.SYSTEM_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[LoginError.TOO_MANY_DEVICES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[LoginError.USERNAME_PASSWORD_MISMATCH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$LoginError[LoginError.OTHER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Sized from the current enum so any ordinal of RegistrationError is a valid index.
        $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError = new int[RegistrationError.values().length];
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError[RegistrationError.IS_EMULATOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError[RegistrationError.ACCOUNT_EXISTS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$velbetec$speechtrainer$sp_new_client$login$RegistrationError[RegistrationError.NO_CONNECITIVITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
