/*
 * Shows progressTexts one at a time, reposting itself every 800 ms on the activity's handler and
 * advancing progressIndex. With three texts it shows indices 0, 1 and 2, then stops on the fourth
 * run.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

class RotatingTextRunnable implements Runnable {

    final SpMainActivity activity;

    RotatingTextRunnable(SpMainActivity activity){
        this.activity=activity;
    }

    @Override
    public void run() {
        if (activity.progressIndex < activity.progressTexts.length) {

            if(activity!= null){
                activity.progressText.setText(activity.progressTexts[activity.progressIndex]);
            }
            activity.progressIndex++;
            activity.handler.postDelayed(this, 800);
        }
    }

}
