/*
 * Puts the sign-in screen back into its idle state by showing the register and login buttons and
 * hiding the progress bar. Each view is touched only if it has been set on the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class ShowControlsRunnable implements Runnable {

    final SpMainUiActivity activity;

    ShowControlsRunnable(final SpMainUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.registerButton != null) {
            activity.registerButton.setVisibility(View.VISIBLE);
        }
        if (activity.loginButton != null) {
            activity.loginButton.setVisibility(View.VISIBLE);
        }
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }

}
