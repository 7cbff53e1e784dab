/*
 * OK button of ErrorDialogRunnable's dialog: finishes the activity without reporting the error.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.view.View;

class FinishClickListener  implements View.OnClickListener{

    final ErrorDialogRunnable owner;

    FinishClickListener(ErrorDialogRunnable owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.activity.finish();
    }
}
