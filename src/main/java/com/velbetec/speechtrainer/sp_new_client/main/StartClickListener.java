/*
 * Start button handler: logs the click, sets startRequested so completion opens language
 * selection, then begins device-ID login. connectionManager must exist, and initConnection in
 * onResume creates it.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;
import app.tracking.event.Event;
import app.tracking.event.EventLabel;

class StartClickListener implements android.view.View.OnClickListener{

    final SpMainUiActivity activity;

    StartClickListener(SpMainUiActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        TrainerApplication.getAnalyticsTracker().logMisc(Event.ClickStart,
                EventLabel.Null.toString(), null);
        activity.startRequested = true;
        activity.connectionManager.loginWithDeviceId(activity);
    }
}
