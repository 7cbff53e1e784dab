/*
 * Shows the quiz intro for the current unit. On each start it records the unit's one-based number,
 * registers a QuizIntroListener with FlowEngine and plays the intro sound. On stop it removes that
 * listener, so the registration lasts only while the screen is started.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.R;

import flow.engine.ads.FlowEngine;

import java.util.Locale;

public class SpQuizIntroUiActivity extends SpExerciseActivityBase {

    private final String quizType = "quiz";
    public static final int screenId = nextRequestCode();
    String levelNumberText;
    private QuizIntroListener quizIntroListener;


    @Override
    protected String getScreenName() {
        String level = getCategory().getDisplayName();
        int unitNumber = getCategory().indexOfUnit(getUnit().owner) + 1;
        // Locale.US keeps the number in ASCII digits whatever the device locale, e.g. "<category>
        // 4 Quiz Intro".
        return String.format(Locale.US, "%s %d Quiz Intro", level, unitNumber);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.quiz_intro;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST QuizIntro";
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    @Override
    protected void onStart() {
        super.onStart();
        levelNumberText = String.valueOf(getCategory().indexOfUnit(getUnit().owner ) + 1);
        quizIntroListener = new QuizIntroListener(this);
        FlowEngine.getInstance().addListener(quizIntroListener);
        playSoundOnce(R.raw.intro);
    }

    @Override
    protected void onStop() {
        // Clearing the field means a later onStop without a matching onStart removes nothing.
        if (quizIntroListener != null) {
            FlowEngine.getInstance().removeListener(quizIntroListener);
            quizIntroListener = null;
        }
        super.onStop();
    }
}
