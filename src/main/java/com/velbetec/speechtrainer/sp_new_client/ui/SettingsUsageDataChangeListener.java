/*
 * Logs changes to the usage-data preference. A Boolean new value is sent to analytics as the On or
 * Off label.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.preference.Preference;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;

import com.velbetec.speechtrainer.TrainerApplication;

class SettingsUsageDataChangeListener implements Preference.OnPreferenceChangeListener {
    final SpSettingsUiActivity activity;

    SettingsUsageDataChangeListener(SpSettingsUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Non-Boolean values are not logged. Every value is still accepted by returning true, so
        // the preference keeps the change.
        if (newValue instanceof Boolean) {
            EventLabel eventLabel = ((Boolean) newValue).booleanValue() ? EventLabel.On : EventLabel.Off;
            TrainerApplication.getAnalyticsTracker().logSettings(Event.SettingsUsageData, eventLabel.toString(), null);
        }
        return true;
    }
}
