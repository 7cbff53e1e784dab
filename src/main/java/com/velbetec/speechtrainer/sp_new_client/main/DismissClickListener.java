/*
 * OK button of FinalErrorDialogRunnable's dialog: finishes the activity without reporting
 * anything.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class DismissClickListener implements View.OnClickListener{

    final FinalErrorDialogRunnable owner;

    DismissClickListener(FinalErrorDialogRunnable owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.finish();
    }
}
