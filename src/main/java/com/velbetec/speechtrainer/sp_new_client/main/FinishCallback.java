/*
 * Dialog callback that finishes SpMainUiActivity for any button index; used when a logged-in user
 * has no network.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

class FinishCallback implements DialogUtils.DialogClickCallback{

    final SpMainUiActivity activity;

    FinishCallback(SpMainUiActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(int i) {
        activity.finish();
    }
}
