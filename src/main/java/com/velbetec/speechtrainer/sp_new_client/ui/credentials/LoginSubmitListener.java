/*
 * Hides the error view, then calls the account connection manager with the activity's email and
 * password only when validateCredentials returns true.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.view.View;

final class LoginSubmitListener implements View.OnClickListener {
    final SpLoginUiActivity activity;

    LoginSubmitListener(SpLoginUiActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        activity.errorView.setVisibility(View.INVISIBLE);
        if (activity.validateCredentials()) {
            activity.accountConnectionManager.login(
                    activity.email, activity.password, activity);
        }
    }
}
