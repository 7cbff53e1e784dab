/*
 * After each edit it calls back into SpEmailLoginUiActivity; beforeTextChanged and onTextChanged
 * are empty.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the password on every edit of the password field.
 */
final class PasswordTextWatcher implements TextWatcher {

    final SpEmailLoginUiActivity activity;

    PasswordTextWatcher(SpEmailLoginUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // No text is passed on; validatePassword reads the field itself and runs once per edit.
        activity.validatePassword();
    }
}
