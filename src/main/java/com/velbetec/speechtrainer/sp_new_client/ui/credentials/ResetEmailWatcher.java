/*
 * Passes each finished edit of the reset e-mail field to the password-retrieval activity's
 * updateResetButton; the two earlier TextWatcher callbacks do nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the e-mail on every edit, which toggles the reset button.
 */
final class ResetEmailWatcher implements TextWatcher {

    final SpRetrievePasswordUiActivity activity;

    ResetEmailWatcher(SpRetrievePasswordUiActivity activity) {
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
        // This runs after the change has been applied to the Editable, so anything read from the
        // field here already sees the new text.
        activity.updateResetButton();
    }
}
