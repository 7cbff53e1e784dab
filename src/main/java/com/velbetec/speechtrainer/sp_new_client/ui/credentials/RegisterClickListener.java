/*
 * Opens the registration screen, carrying the sender_is_dashboard flag forward, and finishes the
 * login activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.content.Intent;
import android.view.View;

/**
 * Launches the register activity (from the login screen)
 */
final class RegisterClickListener implements View.OnClickListener {
    final SpLoginUiActivity activity;

    RegisterClickListener(SpLoginUiActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        Intent intent  = new Intent(activity, SpRegisterUiActivity.class);
        intent.putExtra("sender_is_dashboard", activity.senderIsDashboard);
        // CLEAR_TOP closes any activities above an existing registration screen in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
