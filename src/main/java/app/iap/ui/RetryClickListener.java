/*
 * Button listener of the success dialog: each click starts a new thread running BackgroundSender
 * with the asset request and note, so the activation logging stays off the UI thread.
 */
package app.iap.ui;

import android.content.DialogInterface;

import app.iap.model.AssetInfo;

class RetryClickListener implements DialogInterface.OnClickListener {
    final SubmitTask submitTask;
    private final AssetInfo request;
    private final String message;

    RetryClickListener(SubmitTask submitTask, AssetInfo request, String message) {
        this.submitTask = submitTask;
        this.request = request;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new BackgroundSender(this, request, message)).start();
    }
}
