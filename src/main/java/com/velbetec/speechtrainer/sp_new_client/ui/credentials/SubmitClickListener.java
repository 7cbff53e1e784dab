/*
 * On submit, hides any earlier error and, only when the activity's validateInput returns true,
 * sends the activity's username, email and password to the account connection manager for a
 * credentials login.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final SpRegisterUiActivity activity;

    SubmitClickListener(SpRegisterUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorView.setVisibility(View.INVISIBLE);
        if (activity.validateInput()){
            activity.accountConnectionManager.loginWithCredentials(activity.username, activity.email, activity.password, activity);
        }
    }
}
