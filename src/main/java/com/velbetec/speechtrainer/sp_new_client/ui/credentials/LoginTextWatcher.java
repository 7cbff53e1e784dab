/*
 * Shows the show-password button only while the watched field has text, using GONE when it is
 * empty.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class LoginTextWatcher implements TextWatcher {
    final SpLoginUiActivity activity;

    LoginTextWatcher(SpLoginUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
        // This runs on every edit, so deleting the last character hides the button at once. The
        // before and after callbacks do nothing.
        activity.showPasswordButton.setVisibility(cs.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
