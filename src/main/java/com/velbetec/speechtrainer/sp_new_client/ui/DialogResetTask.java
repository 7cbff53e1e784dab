/*
 * Starts the score reveal on the dialog screen. It shows the result background and empty score,
 * refreshes the list, resets the counters that ScoreAnimationStep reads and schedules that step's
 * first run.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;

class DialogResetTask implements Runnable {
    DialogResetTask(SpDialogScriptUiActivity activity, int maxSteps, UiCompletionListener session) {
        this.activity = activity;
        this.starCount = maxSteps;
        this.session = session;
        // A main-looper Handler keeps every star step on the UI thread, whichever thread builds
        // this task.
        this.handler = new Handler(Looper.getMainLooper());
        this.starStep = new ScoreAnimationStep(this);
    }

    final SpDialogScriptUiActivity activity;
    final int starCount;
    final UiCompletionListener session;
    final Handler handler;
    final Runnable starStep;

    @Override
    public void run() {
        activity.recResultBg.setVisibility(View.VISIBLE);
        activity.scoreIcon0.setVisibility(View.VISIBLE);
        activity.adapter.notifyDataSetChanged();
        activity.listView.invalidateViews();
        activity.recResultBg.setVisibility(View.VISIBLE);
        activity.scoreIcon0.setVisibility(View.VISIBLE);
        // ScoreAnimationStep increments both counters. With starCount 2, stars appear at 500 and
        // 800 ms, and the score is then held 1400 ms more.
        activity.shownStarCount = 0;
        activity.scoreShownMillis = 0;
        handler.postDelayed(starStep, 500);
    }
}
