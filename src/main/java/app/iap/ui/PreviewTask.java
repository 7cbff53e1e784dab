/*
 * Background task that prepares the purchase dialog. doInBackground downloads the asset image,
 * when the request has a guid, and a captcha. onPostExecute then runs on the UI thread, builds the
 * purchase view from both, and wraps it in a non-cancelable scrolling dialog with confirm and
 * cancel buttons. It also dismisses the progress dialog the caller showed. Confirm hands off to
 * InputConfirmListener and then SubmitTask, which reach the purchaser through this task's
 * purchaser field.
 */
package app.iap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ScrollView;

import app.callback.ResultCallback;
import app.error.ServiceException;
import app.iap.model.AssetInfo;

class PreviewTask extends AsyncTask<Object, Void, Bitmap[]> {
    final AssetPurchaser purchaser;
    private final ProgressDialog progressDialog;
    private final AssetInfo request;
    private final Activity activity;
    private final ResultCallback callback;

    PreviewTask(AssetPurchaser purchaser, AssetInfo request, Activity activity, ResultCallback callback, ProgressDialog progressDialog) {
        this.purchaser = purchaser;
        this.request = request;
        this.activity = activity;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPostExecute(Bitmap[] b) {
        try {
            View dVw;
            dVw = purchaser.buildPurchaseView(request, activity, callback, b[0], b[1]);
            // The slots are cleared once the view holds the bitmaps, so this array keeps no
            // reference to them.
            b[0] = null;
            b[1] = null;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(dVw);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.setVerticalScrollBarEnabled(false);
            builder.setView(scroll);
            builder.setTitle("Satın Alma İşlemi");
            builder.setCancelable(false);
            builder.setNeutralButton("Tamam", new InputConfirmListener(this, dVw, activity, request, callback));
            builder.setNegativeButton("İptal", new CancelClickListener(callback));
            // The progress dialog is dismissed on both the success path and the error path.
            progressDialog.dismiss();
            builder.show();
        } catch (Exception e) {
            // A null array from doInBackground also ends up here, because indexing it throws.
            progressDialog.dismiss();
            callback.error(e.getMessage());
        }
    }

    @Override
    protected Bitmap[] doInBackground(Object... arg0) {
        // feed both images in
        Bitmap[] content = new Bitmap[2];
        try {
            // Without a guid the first slot stays null, and buildPurchaseView gets a null image.
            content[0] = request.getGuid() != null ? purchaser.downloadImage(request.getGuid()) : null;
            content[1] = purchaser.fetchCaptcha();
        } catch (ServiceException e) {
            // If either download fails, both images are discarded.
            return null;
        }
        return content;
    }
}
