/*
 * Dialog button listener that reports cancellation to the result callback; the dialog and button
 * index passed in are not used.
 */
package app.iap.ui;

import android.content.DialogInterface;

import app.callback.ResultCallback;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final ResultCallback callback;

    CancelClickListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.cancel();
    }
}
