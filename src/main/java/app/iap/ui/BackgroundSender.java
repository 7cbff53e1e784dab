/*
 * Runnable that asks the purchaser, reached through the listener chain back to PreviewTask, to log
 * the asset's activation with the user's note, off the UI thread.
 */
package app.iap.ui;

import app.iap.model.AssetInfo;

class BackgroundSender implements Runnable {
    final RetryClickListener retryListener;
    private final AssetInfo request;
    private final String message;

    BackgroundSender(RetryClickListener retryListener, AssetInfo request, String message) {
        this.retryListener = retryListener;
        this.request = request;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // Any exception is dropped here, so a failed call shows nothing in the UI and reaches
            // no callback.
            retryListener.submitTask.confirmListener.previewTask.purchaser.logAssetActivation(request.getImage(), message);
        } catch (Exception ignored) {
        }
    }
}
