/*
 * Dialog button handler that dismisses its dialog for any button, whatever the which value.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.DialogInterface;

class SettingsDismissDialogListener implements DialogInterface.OnClickListener {
    final SpSettingsUiActivity activity;

    SettingsDismissDialogListener(SpSettingsUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
