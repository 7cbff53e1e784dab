/*
 * Opens the password retrieval screen, passing along whether the login screen was opened from the
 * dashboard, and finishes the login screen.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.content.Intent;
import android.view.View;

/**
 * Initiates the forgot password action.
 */
final class ForgotPasswordClickListener implements View.OnClickListener {
    final SpLoginUiActivity activity;

    ForgotPasswordClickListener(SpLoginUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        Intent intent2  = new Intent(activity, SpRetrievePasswordUiActivity.class);
        intent2.putExtra("sender_is_dashboard", activity.senderIsDashboard);
        // CLEAR_TOP closes any activities above an existing retrieval screen in the task.
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent2);
        activity.finish();
    }
}
