/*
 * Prepares the dialog screen as recording begins. It bumps a stored sentence counter, shows the
 * user sentence area, sets the speak animation to level 1, logs the start and adjusts the subtitle
 * views.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;

class RecordingStartTask implements Runnable {
    RecordingStartTask(LevelMeterThread thread) {
        this.owner = thread;
    }

    final LevelMeterThread owner;

    @Override
    public void run() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.activity);
        int cnt = prefs.getInt("sentence_counter", 0);
        // The counter only grows while below 1, so it goes from 0 to 1 once and then stays there.
        if (cnt < 1) {
            prefs.edit().putInt("sentence_counter", cnt + 1).commit();
        }
        owner.activity.userSentenceContainer.setVisibility(View.VISIBLE);
        final int INITIAL_SPEAK_ANIMATION_LEVEL = 1;
        owner.activity.speakAnimation.getDrawable().setLevel(INITIAL_SPEAK_ANIMATION_LEVEL);
        TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionStartRecording, owner.activity.unitIdString, null);
        // In double-dialog mode the server line and subtitle background are hidden; otherwise the
        // background is only marked selected.
        if (!owner.activity.doubleDialog) {
            owner.activity.subtitlesBackground.setSelected(true);
        } else {
            owner.activity.serverSentence.setVisibility(View.INVISIBLE);
            owner.activity.subtitlesBackground.setVisibility(View.INVISIBLE);
        }
    }
}
