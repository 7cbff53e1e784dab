/*
 * Handles the side-menu dashboard item. It logs the click with label "1", then starts the home
 * intent from the adapter's activity with the extra sender_is_dashboard set to true.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;

import app.tracking.event.Event;

class DashboardMenuClickListener implements View.OnClickListener {
    final SideMenuListAdapter adapter;

    DashboardMenuClickListener(SideMenuListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        TrainerApplication.getAnalyticsTracker().logMisc(Event.NavigationSideMenuClick, "1", null);
        Intent intent = TrainerApplication.getIntentsFactory().createHomeIntent();
        intent.putExtra("sender_is_dashboard", true);
        adapter.activity.startActivity(intent);
    }
}
