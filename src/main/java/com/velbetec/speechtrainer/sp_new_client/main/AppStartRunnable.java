package com.velbetec.speechtrainer.sp_new_client.main;

import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Reports the app start to the stats tracker with the application context.
 */
class  AppStartRunnable implements Runnable{
    final SpMainActivity activity;
    AppStartRunnable(SpMainActivity activity){
        super();
        this.activity=activity;
    }

    @Override
    public void run() {
        TrainerApplication.getStatsTracker().clearCache(activity.getApplicationContext());
    }
}
