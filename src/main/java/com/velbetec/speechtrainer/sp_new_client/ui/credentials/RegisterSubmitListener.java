/*
 * On click, hides the registration error view and starts the account connection manager's Facebook
 * login; no form fields are read.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.view.View;

final class RegisterSubmitListener implements View.OnClickListener {
    final SpRegisterUiActivity activity;

    RegisterSubmitListener(SpRegisterUiActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.errorView.setVisibility(View.INVISIBLE);
        activity.accountConnectionManager.loginFacebook(activity);
    }
}
