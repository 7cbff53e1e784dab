/*
 * Calls the storage's loadPurchasePlans with the activity on a background thread; the task returns
 * no result and does nothing once it finishes.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.os.AsyncTask;

import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Initializes the storage in the background.
 */
class BackgroundInitTask extends AsyncTask<Void, Void, Void> {
    final SpMainActivity activity;
    BackgroundInitTask(SpMainActivity activity){
        this.activity=activity;
    }
    @Override
    protected Void doInBackground(Void... params) {
        TrainerApplication.getStorage().loadPurchasePlans(activity);
        return null;
    }
}
