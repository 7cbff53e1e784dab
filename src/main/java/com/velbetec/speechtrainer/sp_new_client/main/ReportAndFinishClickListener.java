/*
 * Talk-to-us button of FinalErrorDialogRunnable's dialog: reports with a null exception, then
 * finishes the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class ReportAndFinishClickListener implements View.OnClickListener {

    final FinalErrorDialogRunnable owner;

    ReportAndFinishClickListener(FinalErrorDialogRunnable owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.reportError(null);
        owner.activity.finish();
    }
}
