/*
 * Login button handler: logs the click, opens SpLoginUiActivity with the activity's
 * senderIsDashboard flag as sender_is_dashboard, and finishes this screen, so pressing back does
 * not return to it.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.content.Intent;
import android.view.View;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpLoginUiActivity;

class LoginClickListener implements android.view.View.OnClickListener{

    final SpMainUiActivity activity;

    LoginClickListener(SpMainUiActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        TrainerApplication.getAnalyticsTracker().logMisc(
                Event.ClickLogin, EventLabel.Null.toString(), null);
        Intent myIntent = new Intent(activity, SpLoginUiActivity.class);
        myIntent.putExtra("sender_is_dashboard", activity.senderIsDashboard);
        activity.startActivity(myIntent);
        activity.finish();
    }
}
