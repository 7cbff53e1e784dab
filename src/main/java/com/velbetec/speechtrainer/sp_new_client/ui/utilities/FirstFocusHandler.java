/*
 * Starts the timed dismissal of a message dialog when the dialog first gets focus, so the delay
 * counts from that moment.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.app.Activity;
import android.os.Handler;

import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.player.DialogListener;

class FirstFocusHandler implements MessageDialog.OnFirstFocusListener {

    final MessageDialog dialog;
    final DialogUtils.DialogClickCallback callback;
    final DialogListener host;
    final int delayMillis;

    FirstFocusHandler(MessageDialog dialog,  DialogUtils.DialogClickCallback callback, DialogListener host, int delayMillis) {
        this.dialog = dialog;
        this.callback = callback;
        this.host = host;
        this.delayMillis = delayMillis;
    }

    @Override
    public void onFirstFocus() {
        Runnable dismissRunnable = new DismissRunnable(this);
        // The handler posts to the activity's main looper, so the dismissal runs on the UI thread.
        Handler handler = new Handler(((Activity) host).getMainLooper());
        // delayMillis is the buttons value from DialogUtils, for example 1500 ms.
        handler.postDelayed(dismissRunnable, delayMillis);
        // A tap anywhere on the window cancels the pending post and dismisses at once.
        dialog.getWindow().getDecorView().setOnClickListener(new DismissOnClickListener(this, handler, dismissRunnable));
    }
}
