/*
 * Hides the login error view, then hands the activity to the account connection manager's Facebook
 * login without validating any fields.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    final SpLoginUiActivity activity;

    LoginClickListener(SpLoginUiActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        activity.errorView.setVisibility(View.INVISIBLE);
        activity.accountConnectionManager.loginFacebook(activity);
    }
}
