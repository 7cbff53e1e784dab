/*
 * Background task that sends the purchase. onPreExecute shows a blocking progress dialog,
 * doInBackground calls buyAsset with the asset image and note, and onPostExecute dismisses the
 * dialog. A null result counts as success: the callback's success runs, then an info dialog
 * appears whose button starts activation logging through RetryClickListener. Any other result is
 * passed as the message to error.
 */
package app.iap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.callback.ResultCallback;
import app.iap.model.AssetInfo;

class SubmitTask extends AsyncTask<Object, Void, String> {
    final InputConfirmListener confirmListener;
    private final Activity activity;
    private final AssetInfo request;
    private final String message;
    private final ResultCallback callback;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so it is non-null only while the task
     * runs.
     */
    ProgressDialog progressDialog;

    SubmitTask(InputConfirmListener confirmListener, Activity activity, AssetInfo request, String message, ResultCallback callback) {
        this.confirmListener = confirmListener;
        this.activity = activity;
        this.request = request;
        this.message = message;
        this.callback = callback;
    }


    @Override
    protected void onPostExecute(String exception) {
        progressDialog.dismiss();
        progressDialog = null;
        if (exception == null) {
            callback.success();
            AlertDialog LD = new AlertDialog.Builder(activity).create();
            LD.setTitle("Bilgi");
            LD.setMessage("İşleminiz başarılı");
            LD.setCancelable(false);
            LD.setButton("Tamam", new RetryClickListener(this, request, message));
            LD.show();
        } else {
            callback.error(exception);
        }
    }

    @Override
    protected String doInBackground(Object... arg0) {
        try {
            confirmListener.previewTask.purchaser.buyAsset(request.getImage(), message);
        } catch (Exception e) {
            // The exception message is returned as the result, and onPostExecute treats any
            // non-null result as an error.
            return e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, "", "Bekleyiniz...", true);
    }
}
