/*
 * Leaves the registration screen for the login screen, passing on whether the dashboard opened it;
 * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing login activity in the task, and
 * finish() closes the registration screen.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.content.Intent;
import android.view.View;

class GoToLoginClickListener implements View.OnClickListener {
    final SpRegisterUiActivity activity;

    GoToLoginClickListener(SpRegisterUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SpLoginUiActivity.class);
        intent.putExtra("sender_is_dashboard", activity.senderIsDashboard);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
