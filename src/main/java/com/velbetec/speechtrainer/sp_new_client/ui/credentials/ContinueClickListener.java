/*
 * Handles the continue button on the registration screen: it disables and greys the guest-login
 * button so it cannot be pressed again and hides any error, then returns to the main screen for a
 * guest account or otherwise starts a device-id login.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.graphics.Color;
import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.login.AccountType;

class ContinueClickListener implements View.OnClickListener {
    final SpRegisterUiActivity activity;

    ContinueClickListener(SpRegisterUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loginAsGuestButton.setClickable(false);
        activity.loginAsGuestButton.setTextColor(Color.GRAY);
        activity.errorView.setVisibility(View.INVISIBLE);
        if (AccountType.GUEST.equals(activity.accountType)) {
            activity.backToMain(null);
        } else {
            activity.accountConnectionManager.loginWithDeviceId(activity);
        }
    }
}
