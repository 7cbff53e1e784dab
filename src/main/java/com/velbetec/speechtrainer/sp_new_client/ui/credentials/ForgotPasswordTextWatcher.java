/*
 * Calls back into SpForgotPasswordUiActivity after each edit; the other two TextWatcher methods do
 * nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the e-mail on every edit, which toggles the reset button.
 */
final class ForgotPasswordTextWatcher implements TextWatcher {

    final SpForgotPasswordUiActivity activity;

    ForgotPasswordTextWatcher(SpForgotPasswordUiActivity activity) {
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
        // The edited text is not passed on, so updateResetButton has to read the field's current
        // content itself.
        activity.updateResetButton();
    }
}
