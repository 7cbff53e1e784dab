/*
 * Hides the unit preview's sentence text if it exists. One second later it posts
 * UnitPreviewStartRunnable on the activity's handler; that post happens even when the text view is
 * null.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;
import android.widget.TextView;

class UnitPreviewHideTextRunnable implements Runnable {
    final SpUnitPreviewUiActivity activity;

    UnitPreviewHideTextRunnable(SpUnitPreviewUiActivity that) {
        this.activity = that;
    }

    @Override
    public void run() {
        TextView sentenceText = this.activity.sentenceText;
        if (sentenceText != null) {
            sentenceText.setVisibility(View.INVISIBLE);
            this.activity.sentenceText.invalidate();
        }

        this.activity.handler.postDelayed(new UnitPreviewStartRunnable(this), 1000L);
    }
}
