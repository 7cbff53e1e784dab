/*
 * Button listener that finishes the activity held by its owning dialog runnable, closing the
 * screen that showed the connectivity error.
 */
package com.velbetec.speechtrainer.util;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener
{

    final ConnectivityErrorDialogRunnable owner;

    FinishOnClickListener(ConnectivityErrorDialogRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.activity.finish();
    }

}
