/*
 * Screen-side contract for a dialog step. The step logic asks it for the current outcome and
 * whether the recognizer is connected. It also reports recording start and end and recognition
 * success or failure to it. It asks it to play media, to show, clear or replace user options, and
 * to show a step or a score. Most of these calls take a listener that receives UI-completion or
 * video events back.
 */
package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.mrcp.ErrorResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.Subtitle;

public interface DialogScreen {
    StepOutcome currentOutcome();

    boolean checkRecognizerConnection();

    void onRecordingStarted();

    void setKeepScreenOn(boolean keepScreenOn); // TODO DialogStepManager needs keep screen on... ?

    StepOutcome onFailedRecognition(ErrorResult result);

    void postToUi(Runnable runnable);

    void playMedia(MediaUris mediaUris, Subtitle[] subtitles, int mTotalSteps, int mStepNumber,
            VideoEventListener dialogStepManager, UiCompletionListener dialogStepManager2);

    void onRecordingFinished();

    void finishFlow(boolean enabled);

    void showUserOptions(DialogNodeUserSide[] mSteps, UiCompletionListener dsm);

    void showNotRecognizedOptions(UiCompletionListener dialogStepManager);

    void clearUserOptions(UiCompletionListener dialogStepManager);

    void showStepAt(int resultId, UiCompletionListener dialogStepManager);

    void onRecognized(SuccessResult state);

    void showScore(int score, UiCompletionListener dialogStepManager);

    /**
     * Outcomes a step can end with other than success; a successful recognition is passed
     * separately as a SuccessResult.
     */
    public enum StepOutcome
    {
        CANCELLED, SKIPPED, RETRY
    }
}
