/*
 * Passes the result returned by the purchase screen to the billing helper's handleActivityResult
 * on a background thread, so that call stays off the main thread; the task's Boolean result is
 * that call's return value.
 */
package com.velbetec.payments.playstore;

import android.content.Intent;
import android.os.AsyncTask;

class HandleResultTask extends AsyncTask<Void, Void, Boolean> {
    final PlayStorePurchaseActivity activity;
    final int requestCode;
    final int resultCode;
    final Intent data;

    HandleResultTask(PlayStorePurchaseActivity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return activity.billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
