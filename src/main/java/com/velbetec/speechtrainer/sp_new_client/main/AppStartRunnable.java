package com.velbetec.speechtrainer.sp_new_client.main;

import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Starts the progress report upload at app start, with the application context.
 */
class  AppStartRunnable implements Runnable{
    final SpMainActivity activity;
    AppStartRunnable(SpMainActivity activity){
        super();
        this.activity=activity;
    }

    @Override
    public void run() {
        TrainerApplication.getStatsTracker().reportProgress(activity.getApplicationContext());
    }
}
