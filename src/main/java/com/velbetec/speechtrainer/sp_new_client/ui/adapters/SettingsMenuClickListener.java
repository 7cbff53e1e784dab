/*
 * Opens settings from the side menu. It logs the click with the Settings label, then starts the
 * flow engine's "Settings" flow from the adapter's activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;

import flow.engine.ads.FlowEngine;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;

class SettingsMenuClickListener implements View.OnClickListener {
    final SideMenuListAdapter adapter;

    SettingsMenuClickListener(SideMenuListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        TrainerApplication.getAnalyticsTracker().logMisc(Event.NavigationSideMenuClick, EventLabel.Settings.toString(), null);
        FlowEngine.getInstance().initiateFlow("Settings").start(adapter.activity);
    }
}
