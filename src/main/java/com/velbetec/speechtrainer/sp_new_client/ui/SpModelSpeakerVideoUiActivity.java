/*
 * Plays the media of one practice step full screen, with zoom transitions on entry and exit.
 * onStart reads the step index from the intent and fetches that step's media from the live
 * session's scores. onResume, which Android runs after onStart, then starts playback, so videoStep
 * is already set when play is called.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Bundle;
import android.widget.VideoView;

import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.player.AudioPlayer;
import com.velbetec.speechtrainer.player.VideoPlayer;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import java.util.Locale;

public class SpModelSpeakerVideoUiActivity extends SpUiActivityBase {
    public static final int screenId = nextRequestCode();
    private VideoView videoView;
    private MediaUris videoStep;
    private int stepIndex;

    @Override
    protected String getScreenName() {
        String level = getCategory().getDisplayName();
        int unitNumber = getCategory().indexOfUnit(getUnit().owner) + 1;
        // A step index of 0 or the default -1 leaves the suffix empty. Index 3 in unit 2 gives
        // "<category> 2 Model Speaker Video  3", with one space from the format and one from the
        // suffix.
        String unitIndex = stepIndex > 0 ? " " + String.valueOf(stepIndex) : "";
        return String.format(Locale.US, "%s %d Model Speaker Video %s", level, unitNumber, unitIndex);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.model_speaker_video;
    }

    @Override
    protected String getLogTag() {
        return SpModelSpeakerVideoUiActivity.class.getSimpleName();
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(Anim.zoom_out, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(Anim.zoom_in, 0);
        videoView = (VideoView) findViewById(ViewIds.full_screen_video);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        (videoStep.noAudio?new VideoPlayer(videoView):new AudioPlayer(videoView)).play(videoStep, new ModelSpeakerVideoFinishRunnable(this),null,null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The extra key must match the one set by the caller that starts this screen; -1 is used
        // when the extra is absent.
        stepIndex = getIntent().getIntExtra("com.velbetec.speechtrainer.sp.STEP_INDEX_EXTRA", -1);
        videoStep = LiveSession.instance.getScores().get(stepIndex).unit.media;

    }
}
