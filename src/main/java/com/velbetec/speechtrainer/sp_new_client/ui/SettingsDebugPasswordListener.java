/*
 * Dialog button handler for the settings screen's debug entry. It reads the typed text and
 * compares it, ignoring case, with a fixed passphrase. On a match it opens another settings screen
 * and passes the debug_prefs layout through the PREFS_ID extra.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;

class SettingsDebugPasswordListener implements DialogInterface.OnClickListener {
    final SpSettingsUiActivity activity;

    final EditText input;

    SettingsDebugPasswordListener(SpSettingsUiActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String s = this.input.getText().toString();
        if (s.equalsIgnoreCase("chewbacca")) {
            Intent intent = new Intent(this.activity, SpSettingsUiActivity.class);
            intent.putExtra("PREFS_ID", LayoutRes.debug_prefs);
            this.activity.startActivity(intent);
        }
        // Dismisses the dialog whether or not the text matched.
        dialog.dismiss();
    }
}
