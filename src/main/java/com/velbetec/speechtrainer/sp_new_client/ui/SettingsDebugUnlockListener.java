/*
 * Counts taps on a preference in the settings activity's versionTapCount. The tenth tap resets the
 * count to zero, shows the license dialog and returns true to mark the click handled. Earlier taps
 * return false.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.preference.Preference;

class SettingsDebugUnlockListener implements Preference.OnPreferenceClickListener {
    final SpSettingsUiActivity activity;

    SettingsDebugUnlockListener(SpSettingsUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.versionTapCount++;
        boolean retval = false;
        if (this.activity.versionTapCount >= 10) {
            this.activity.versionTapCount = 0;
            this.activity.showLicenseDialog();
            retval = true;
        }
        return retval;
    }
}
