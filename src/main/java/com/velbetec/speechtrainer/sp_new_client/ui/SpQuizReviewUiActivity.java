/*
 * Shows the outcome of a finished quiz and stores it. onCreate reads the per-question answer flags
 * and the unit id from the intent, counts correct answers and computes a truncated percentage. It
 * then draws the verdict and one dot per question and starts an ad load. onResume saves the result
 * through the network client and registers a QuizReviewListener, which onPause removes. The 10
 * percent mark decides both whether the next button appears and whether the unit is recorded as
 * the category's lesson.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.ListeningSummary;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;

import flow.engine.ads.FlowEngine;

import java.util.Locale;

public class SpQuizReviewUiActivity extends SpExerciseActivityBase {
    private final String quizType = "quiz";
    private final String levelCompleteEvent = "levelComplete";
    public static final int screenId = nextRequestCode();
    /**
     * Counted in onCreate from correctAnswers and passed to saveQuizResult.
     */
    private int correctCount = 0;
    /**
     * Replaced with the unit id in onResume when an id is known.
     */
    String unitIdText = "unit_is_null";
    private int scorePercent;
    private boolean[] correctAnswers;
    private ViewGroup questionsContainer;
    /**
     * -1 when the intent carries no id; replaced by the bound unit's owner id when one is
     * available.
     */
    private long unitMetadataId;
    private QuizReviewListener quizReviewListener;


    /**
     * Dot i is placed at offset + i × step pixels, so a step of 20 and an offset of 10 put the
     * third dot at 50. The selected state marks a correct answer, letting the drawable show right
     * versus wrong.
     */
    private void drawProgressDots() {
        final Resources r = getResources();
        int dot_size = r.getDimensionPixelOffset(DimensionResources.quiz_dot_diff);
        int dot_offset = r.getDimensionPixelOffset(DimensionResources.quiz_dot_initial_leap);

        for (int i = 0; i < correctAnswers.length; i++) {
            ImageView answer = new ImageView(this);
            answer.setImageResource(DrawableResourceIds.quiz_progress_ic_answer);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(i * dot_size + dot_offset, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            answer.setSelected(correctAnswers[i]);
            answer.setLayoutParams(layoutParams);
            // Inserting at index i puts the dots ahead of any children the container already has.
            questionsContainer.addView(answer, i);
        }
    }

    private void saveQuizResult(boolean[] correctAnswers, int correctCount, long unitId) {
        // Truncated percentage: 2 of 3 correct gives 66.
        int value = (int) (100 * correctCount / (double) correctAnswers.length);
        Unit unit = UnitProvider.getInstance().getUnit(unitId);
        TrainerApplication.getNetworkClient().setSession(unit, new ListeningSummary(unitId, correctAnswers.length, correctCount, System.currentTimeMillis()));
        // Below 10 percent the session is still stored, but the unit is not set as the category's
        // lesson.
        if (value >= 10) {
            TrainerApplication.getNetworkClient().setCategoryLesson(getCategory(), unit);
        }
        // Called from onResume on the main thread, where runOnUiThread runs the runnable at once.
        runOnUiThread(new QuizReviewCacheRunnable(this));
    }

    @Override
    protected String getScreenName() {
        String level = getCategory().getDisplayName();
        int unitNumber = getCategory().indexOfUnit(getUnit().owner) + 1;
        return String.format(Locale.US, "%s %d Quiz Complete", level, unitNumber);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.quiz_review_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST QuizReview";
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    protected void showResult() {
        CustomTextView mainReview = (CustomTextView) findViewById(ViewIds.main_review_text);
        CustomTextView secondaryReview = (CustomTextView) findViewById(ViewIds.secondary_review_text);
        CustomTextView percentText = (CustomTextView) findViewById(ViewIds.quiz_score);
        percentText.setText(scorePercent + "%");
        // The percentage also serves as the background drawable's level.
        percentText.getBackground().setLevel(scorePercent);
        View nextButton = findViewById(ViewIds.next);
        View restartButton = findViewById(ViewIds.restart);


        secondaryReview.setVisibility(View.INVISIBLE);

        final int soundId;
        // Under 10 percent gives oops, try again, restart only and the bad-job sound. Otherwise it
        // shows congratulations, next and restart and the good-job sound, with the secondary text
        // set to can-do-better below 80 and excellent from 80.
        if (scorePercent < 10) {
            mainReview.setText(StringResources.oops);
            secondaryReview.setText(StringResources.try_again);
            secondaryReview.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
            soundId = R.raw.quiz_bad_job;
        } else {
            int rightStringId;
            if (scorePercent < 80) {
                mainReview.setText(StringResources.congratulations);

                rightStringId = StringResources.listen_review_can_do_better;
            } else {

                mainReview.setText(StringResources.congratulations);
                rightStringId = StringResources.excellent;
            }
            secondaryReview.setText(rightStringId);
            nextButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.VISIBLE);
            soundId = R.raw.quiz_good_job;
        }

        playSoundOnce(soundId);

        drawProgressDots();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        correctAnswers = getIntent().getBooleanArrayExtra("KEY_CORRECT_ANSWERS_ARRAY");
        unitMetadataId = getIntent().getLongExtra("unit_metadata_id", -1L);

        // Counting must come before the percentage, which divides by the array length; [true,
        // false, true] gives 2 correct and 66 percent.
        for (int i = 0; i < correctAnswers.length; i++) {
            if (correctAnswers[i])
                correctCount++;
        }
        // The container must be found before showResult, which adds the dots to it.
        questionsContainer = (ViewGroup) findViewById(ViewIds.questions_container);
        double correct = correctCount;
        double total = correctAnswers.length;
        scorePercent = (int) (correct / total * 100);
        showResult();
        FlowEngine.getInstance().loadAdAsync(this);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen stores the result again with a fresh
        // timestamp. A bound unit takes priority over the intent id.
        if (getUnit() != null || unitMetadataId > -1) {
            if (getUnit() != null) {
                unitMetadataId = getUnit().owner.id;
            }
            unitIdText = String.valueOf(unitMetadataId);
            saveQuizResult(correctAnswers, correctCount, unitMetadataId);
        }

        // Created anew on each resume and removed in onPause.
        quizReviewListener = new QuizReviewListener(this);
        FlowEngine.getInstance().addListener(quizReviewListener);
    }

    @Override
    protected void onPause() {
        if (quizReviewListener != null) {
            FlowEngine.getInstance().removeListener(quizReviewListener);
            quizReviewListener = null;
        }
        super.onPause();
    }

}
