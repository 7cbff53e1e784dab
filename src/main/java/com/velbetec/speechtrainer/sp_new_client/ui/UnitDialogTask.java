/*
 * Shows one server sentence of a unit dialog. If the activity is resumed, it clears the sentence
 * views, sets the progress bar, hides the score, not-recognized, retry and skip icons, and starts
 * the player with end, about-to-end and prepared callbacks. The finally block reports completion
 * to the session on every path, including the early return and any exception.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.dialog.VideoEventListener;
import com.velbetec.speechtrainer.unit.Subtitle;

class UnitDialogTask implements Runnable {
    UnitDialogTask(
            SpUnitDialogUiActivity activity,
            int maxProgress,
            int progress,
            VideoEventListener unitSession,
            int unitIndex,
            MediaUris unitResult,
            Subtitle[] units,
            UiCompletionListener session) {
        this.activity = activity;
        this.maxProgress = maxProgress;
        this.progress = progress;
        this.videoEventListener = unitSession;
        this.sentenceNumber = unitIndex;
        this.mediaUris = unitResult;
        this.subtitles = units;
        this.session = session;
    }

    final SpUnitDialogUiActivity activity;
    final int maxProgress;
    final int progress;
    final VideoEventListener videoEventListener;
    final int sentenceNumber;
    final MediaUris mediaUris;
    final Subtitle[] subtitles;
    final UiCompletionListener session;

    @Override
    public void run() {
        try {
            // Returning here still runs the finally block, so the session is not left waiting
            // while the screen is paused.
            if (!activity.isResumed()) return;

            activity.resetSentenceViews();
            // The bar's max is one less than maxProgress, so with maxProgress 5 progress runs from
            // 0 to 4 and 4 fills the bar.
            activity.progressBar.setMax(maxProgress - 1);
            activity.progressBar.setProgress(progress);

            // Resource id 0 clears the previous score image before the view is hidden.
            activity.sentenceScore.setImageResource(0);
            activity.sentenceScore.setVisibility(View.INVISIBLE);

            activity.notRecognizedIcon.setImageResource(0);
            activity.notRecognizedIcon.setVisibility(View.INVISIBLE);

            activity.retryIcon.setVisibility(View.INVISIBLE);
            activity.skipIcon.setVisibility(View.INVISIBLE);

            VideoEndedRunnable onVideoEnded = new VideoEndedRunnable(UnitDialogTask.this);
            VideoAboutToEndRunnable onVideoAboutToEnd = new VideoAboutToEndRunnable(this);
            activity.player.play(
                    mediaUris,
                    onVideoEnded,
                    onVideoAboutToEnd,
                    new UnitPreparedListener(UnitDialogTask.this));
        } finally {
            session.onUiOperationComplete();
        }
    }
}
