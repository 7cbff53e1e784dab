/*
 * Button listener that opens the feedback email with no exception, so nothing extra is logged,
 * then finishes the owner's activity.
 */
package com.velbetec.speechtrainer.util;

import android.view.View;

class SendFeedbackOnClickListener implements View.OnClickListener
{

    final ConnectivityErrorDialogRunnable owner;

    SendFeedbackOnClickListener(ConnectivityErrorDialogRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        NetworkHelper.sendFeedbackEmail(null, owner.activity);
        owner.activity.finish();
    }

}
