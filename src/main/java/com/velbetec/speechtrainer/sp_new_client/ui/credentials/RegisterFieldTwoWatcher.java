/*
 * Shows the registration screen's repeat-password show button only while the watched field has
 * text. The before and after callbacks do nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class RegisterFieldTwoWatcher implements TextWatcher {
    final SpRegisterUiActivity activity;

    RegisterFieldTwoWatcher(SpRegisterUiActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
        // Emptying the field hides the button with GONE, so it takes no layout space.
        activity.showRepeatPasswordButton.setVisibility(cs.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    public void afterTextChanged(Editable editable) {
    }
}
