package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.mrcp.ErrorResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.Subtitle;

/**
 * Screen side of a dialog step. DialogStepManager calls it through runnables posted to the UI
 * thread.
 */
public interface DialogScreen {
    StepOutcome currentOutcome();

    boolean isShowing();

    void showNext();

    void setKeepScreenOn(boolean keepScreenOn); // TODO DialogStepManager needs keep screen on... ?

    /**
     * Called with an error result; the returned outcome tells the caller whether to cancel, skip
     * or retry.
     */
    StepOutcome startStep(ErrorResult result);

    void postToUi(Runnable runnable);

    /**
     * The two listener arguments may be different objects, so the video end can go to a separate
     * listener.
     */
    void playUnits(MediaUris mediaUris, Subtitle[] subtitles, int mTotalSteps, int mStepNumber,
            VideoEventListener dialogStepManager, UiCompletionListener dialogStepManager2);

    void finishScreen();

    void setEnabled2(boolean enabled);

    void showUnits(DialogNodeUserSide[] mSteps, UiCompletionListener dsm);

    void clearCallback(UiCompletionListener dialogStepManager);

    void setCallback(UiCompletionListener dialogStepManager);

    void showStepAt(int resultId, UiCompletionListener dialogStepManager);

    void showInput(SuccessResult state);

    void hideStepAt(int score, UiCompletionListener dialogStepManager);

    public enum StepOutcome
    {
        CANCELLED, SKIPPED, RETRY
    }
}
