/*
 * Turns a tap on the view it is set on into the activity's back handling, as if the system back
 * key were pressed.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final SpMainUiActivity activity;

    BackClickListener(final SpMainUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.onBackPressed();
    }

}
