/*
 * Passes each finished edit of the username field to the e-mail login activity's validateUsername;
 * nothing happens before or during a change.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the e-mail on every edit of the username field.
 */
final class UsernameTextWatcher implements TextWatcher {

    final SpEmailLoginUiActivity activity;

    UsernameTextWatcher(SpEmailLoginUiActivity activity) {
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
        // afterTextChanged also fires when code calls setText, so validation reruns when the field
        // is filled programmatically.
        activity.validateUsername();
    }
}
