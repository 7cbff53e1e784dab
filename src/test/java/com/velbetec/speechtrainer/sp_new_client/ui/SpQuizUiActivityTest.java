/*
 * Opens the quiz from its intro screen and answers three questions: the first correctly, the
 * second wrongly, and the third not at all, leaving it to the timer. It then checks the review and
 * the stored quiz summary against one right answer out of three. The order of the quiz sounds,
 * taken from PracticeRun's record of media players, must match. A second test pauses and resumes
 * the quiz and checks that its timer still moves past the first question.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.ListeningSummary;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The quiz from its intro: a right answer, a wrong one and one left to the timer, each with its
 * sound; the review shows and stores the share answered right.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpQuizUiActivityTest {

    @Test
    public void answersAndTimeoutAreScoredWithSounds() throws Exception {
        Application app = PracticeRun.start();
        Activity intro = Robolectric.buildActivity(SpQuizIntroUiActivity.class,
                PracticeRun.stage(app, SpQuizIntroUiActivity.class, "quizIntro")).setup().get();
        intro.findViewById(ViewIds.next).performClick();
        // The quiz is built from the intent the intro's next button starts; nextStarted waits up
        // to 5 s for it.
        Activity quiz = Robolectric.buildActivity(SpQuizUiActivity.class, PracticeRun.nextStarted(app, 5)).setup().get();

        assertEquals("What does she ask first?", text(quiz, ViewIds.question_text_view));
        answer(quiz, "How are you?");
        // Two seconds of looper time let the quiz move from the answered question to the next one.
        idle(2);
        assertEquals("What does she ask next?", text(quiz, ViewIds.question_text_view));
        answer(quiz, "What is your name?");
        idle(3);
        assertEquals("Where is he from?", text(quiz, ViewIds.question_text_view));
        // The third question is left unanswered. Twenty-five seconds of looper time are expected
        // to let its timer run out and the quiz start the review.
        idle(25);

        Intent review = shadowOf(app).getNextStartedActivity();
        // One flag per question, in order: right, wrong, and timed out, which counts as wrong.
        assertArrayEquals(new boolean[] { true, false, false }, review.getBooleanArrayExtra("KEY_CORRECT_ANSWERS_ARRAY"));
        Activity result = Robolectric.buildActivity(SpQuizReviewUiActivity.class, review).setup().get();
        // One right answer out of three shows as 33%.
        assertEquals("33%", text(result, ViewIds.quiz_score));
        assertEquals("You can do better.", text(result, ViewIds.secondary_review_text));
        ListeningSummary stored = TrainerApplication.getNetworkClient().findSession(UnitProvider.getInstance().getUnit(PracticeRun.UNIT));
        assertEquals(3, stored.questions);
        assertEquals(1, stored.answers);
        List<Integer> sounds = PracticeRun.sounds();
        // Keeps only the quiz sounds, in the order they were played and with repeats kept. Other
        // sounds played by the unit's screens are dropped.
        sounds.retainAll(List.of(R.raw.intro, R.raw.quiz_right_answer, R.raw.quiz_wrong_answer, R.raw.quiz_good_job));
        // Two wrong-answer sounds are expected: one for the wrong answer and one for the timeout.
        assertEquals(List.of(R.raw.intro, R.raw.quiz_right_answer, R.raw.quiz_wrong_answer, R.raw.quiz_wrong_answer,
                R.raw.quiz_good_job), sounds);
    }

    @Test
    public void timerRunsAgainAfterLeavingTheQuizAndComingBack() throws Exception {
        Application app = PracticeRun.start();
        Activity intro = Robolectric.buildActivity(SpQuizIntroUiActivity.class,
                PracticeRun.stage(app, SpQuizIntroUiActivity.class, "quizIntro")).setup().get();
        intro.findViewById(ViewIds.next).performClick();
        ActivityController<SpQuizUiActivity> quiz = Robolectric.buildActivity(SpQuizUiActivity.class,
                PracticeRun.nextStarted(app, 5)).setup();

        // Takes the quiz through leaving and returning to it. If the timer were not started again
        // on resume, the first question would still be showing after the idle below.
        quiz.pause().stop().restart().start().resume();
        idle(25);

        assertNotEquals("What does she ask first?", text(quiz.get(), ViewIds.question_text_view));
    }

    private static void answer(Activity quiz, String text) {
        // Looks through the answer buttons for one whose text matches exactly, and throws an
        // AssertionError if none does. Every child of the layout is assumed to be a TextView.
        ViewGroup answers = quiz.findViewById(ViewIds.answers_layout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (text.equals(((TextView) answers.getChildAt(i)).getText().toString())) {
                answers.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no answer " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances only the main looper's clock, without any real sleep, so this waits for timers
        // on the main thread but not for work on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
