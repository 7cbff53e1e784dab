/*
 * Lets a tap on an auto-dismissing dialog close it early. The pending delayed run is removed from
 * the handler and the same runnable runs at once, so it is not repeated when the delay expires.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.os.Handler;
import android.view.View;

class DismissOnClickListener implements View.OnClickListener {

    final FirstFocusHandler owner;
    final Handler handler;
    final Runnable runnable;

    DismissOnClickListener(FirstFocusHandler owner, Handler handler, Runnable runnable) {
        this.owner = owner;
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        handler.removeCallbacks(runnable);
        runnable.run();
    }

}
