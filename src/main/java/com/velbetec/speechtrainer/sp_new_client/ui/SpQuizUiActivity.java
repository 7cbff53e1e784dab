/*
 * Runs a timed multiple-choice quiz of up to ten questions for the current unit, then hands the
 * results to a review stage. onResume loads the questions and calls showQuestion. showQuestion
 * fills up to four tagged answer buttons, records which button ID holds the right answer and
 * restarts the per-question timer. A click (onClick) or a timeout (onTimeOut) marks the buttons,
 * stores true or false in answerResults at currentQuestionIndex, advances the index and posts a
 * delayed task. The enabled flag of answersLayout keeps a second answer out in the meantime. Once
 * the index passes the last question, showQuestion starts the review stage with the result array.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.Answer;
import com.velbetec.speechtrainer.unit.Question;
import com.velbetec.speechtrainer.unit.UnitNode;
import app.logging.Logger;
import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;

import java.util.List;
import java.util.Locale;

public class SpQuizUiActivity extends SpExerciseActivityBase implements View.OnClickListener {

	/**
	 * Taken once when the class is loaded, so every instance returns the same code from
	 * getResultRequestCode.
	 */
	public static final int requestCode = nextRequestCode();

	/**
	 * Read from storage once at class load, so later changes to the stored timeout are not seen by
	 * this field.
	 */
	static final int timerStartLevel = TrainerApplication.getStorage().getQuizQuestionTimeoutInSeconds();

	// The current quiz in progress.
	protected List<Question> questions;
	protected int currentQuestionIndex;
	/**
	 * One entry per question, in the same order as questions; a timeout and a wrong click both
	 * leave false, so the two look the same in the results.
	 */
	protected boolean[] answerResults;

	// UI
	private ViewGroup progressContainer;
	private ViewGroup quizMain;
	private ViewGroup quizPaused;
	private ViewGroup quizTimerContainer;
	ImageView quizTimer;
	private TextView questionNumberView;
	protected TextView questionTextView;
	protected ViewGroup answersLayout;
	private Button pauseButton;
	// UI for the timer (if applicable)
	Handler handler;
	/**
	 * Reset to timerStartLevel by each startTimer call.
	 */
	int timerLevel = timerStartLevel;

	// We always keep track of the right answer (as ID of the button which
	// contains it)
	protected int correctAnswerId = 0;

	/**
	 * Toggled by pauseQuiz and cleared by resumeQuiz; the pause button's selected state always
	 * mirrors it.
	 */
	private boolean paused = false;
	/**
	 * Registered with the flow engine in onResume and removed in onPause, so it is null outside
	 * that span.
	 */
	private QuizExitListener quizExitListener;

	private final String unitMenuName = "unitMenu";

	// The unit this quiz is associated to
	String quizId = "quis_is_null";

	// Timer tasks
	final Runnable timerTick = new QuizTimerRunnable(this);
	/**
	 * timerTick goes on the instance handler so stopTimer and onStop can cancel it. timerStartTask
	 * is posted on a separate Handler 100 ms after a timer start, only when sound effects are on.
	 */
	final Runnable timerStartTask = new QuizTickRunnable(this);

	/**
	 * Reveals the answer when time runs out by painting every button correct or wrong, comparing
	 * its ID with correctAnswerId. The question counts as missed, and the next step is posted
	 * after 1000 ms, shorter than the 1900 or 2400 ms used after a click.
	 */
	protected void onTimeOut() {
		// Play incorrect answer sound, if enabled.
		if (TrainerApplication.getSettings().isSoundFxEnabled())
			playSoundOnce(R.raw.quiz_wrong_answer);

		// Mark the buttons as correct / wrong - as a child of the layout
		// containing the answers.
		ViewGroup answersLayout = (ViewGroup) findViewById(ViewIds.answers_layout);

		// A null lookup skips only the painting; the timeout is still recorded below.
		if (answersLayout != null) {
			for (int i = 0; i < answersLayout.getChildCount(); i++) {
				CustomButton button = (CustomButton) answersLayout.getChildAt(i);
				if (button != null) {
					int resId;

					// showQuestion gave the buttons IDs 1 to n, so only the button holding the
					// right answer matches here.
					if (button.getId() == correctAnswerId) {
						resId = DrawableResourceIds.quiz_correct_ic;
						button.setBackgroundResource(DrawableResourceIds.quiz_answer_text_correct);
					} else {
						resId = DrawableResourceIds.quiz_wrong_ic;
						button.setBackgroundResource(DrawableResourceIds.quiz_answer_text_wrong);
					}

					button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
				}
			}
		}

		// Prevent activation while the tick is running.
		this.answersLayout.setEnabled(false);

		// Mark unanswered (and wrong) answer
		answerResults[currentQuestionIndex] = false;
		// Advanced before the posted task runs, so addProgressDot can treat index - 1 as the
		// question just finished.
		currentQuestionIndex++;
		new Handler().postDelayed(new QuizRefreshRetryTask(this), 1000);
	}

	/**
	 * Shows the question at currentQuestionIndex, or, when none is left, starts the quizReview
	 * stage with the answer array and the unit's owner ID. The correct answer is the first entry
	 * of getAnswers(). Its position in the shuffled list plus one becomes correctAnswerId,
	 * matching the IDs the buttons get below.
	 */
	protected void showQuestion() {
		boolean isContent = false;

		// Re-enabled here because onClick disables it until the next question is shown.
		pauseButton.setEnabled(true);
		if (currentQuestionIndex < questions.size()) {
			isContent = true;
			Question question = questions.get(currentQuestionIndex);

			// Set the question text.
			String questionText = StringCache.current().getString(getUnit().owner.id, question.getStringId());
			Logger.debug("SP_ST Quiz", "Quiz question is: " + questionText);

			questionTextView.setText(questionText);

			// Maintain the index, to be able to compare it to the correct
			// answer.
			int buttonIndex = 1;

			// Find the index of the correct answer.
			int correctAnswerNumber = 0;
			// Example: shuffled list [B, A, C] with A first in getAnswers() gives
			// correctAnswerNumber 1, so correctAnswerId is 2 and the button tagged "2" gets ID 2.
			List<Answer> answers = question.getShuffledAnswers();
			int i = 0;

			for (Answer answer : answers) {
				Logger.debug("SP_ST Quiz", "Quiz possible answer: " + answer);

				// Uses equals, so if several shuffled answers equal the right one, the last match
				// wins.
				if (answer.equals(question.getAnswers().get(0))) {
					correctAnswerNumber = i;
					Logger.debug("SP_ST Quiz", "Quiz correct answer index: " + correctAnswerNumber);
				}

				i++;
			}
			correctAnswerId = correctAnswerNumber + 1;

			// Initialize the UI accordingly
			int j = 0;
			// Runs at least four times, so buttons tagged 1 to 4 beyond the answer count are
			// hidden; with three answers, button "4" becomes INVISIBLE and still keeps its space.
			while (j < answers.size() || j < 4) {
				Button possibleAnswerButton = (Button) answersLayout.findViewWithTag(String.valueOf(j + 1));

				if (j < answers.size()) {
					Answer answer = answers.get(j);

					// Every answer gets its button set up and advances buttonIndex, so IDs stay
					// in line with correctAnswerId; only text answers get their text.
					possibleAnswerButton.setVisibility(View.VISIBLE);
					String stringDrawableId = "quiz_question_number_image_ic_" + (j + 1);
					// Each slot gets its own number icon, looked up by name, which also replaces
					// any correct or wrong icon left from the previous question.
					int drawableId = new VelbeTecUtils(this).getResourceId(stringDrawableId);
					possibleAnswerButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
					possibleAnswerButton.setBackgroundResource(DrawableResourceIds.quiz_answer_text_bg);
					possibleAnswerButton.setId(buttonIndex);
					possibleAnswerButton.setOnClickListener(this);
					buttonIndex++;

					// An image answer clears the text; an answer with neither image nor text ID
					// keeps whatever text the button had before.
					if (answer.getImage() != null)
						possibleAnswerButton.setText("");
					else if (answer.getTextId() != null)
						possibleAnswerButton.setText(StringCache.current().getString(getUnit().owner.id, answer.getTextId()));
				} else
					possibleAnswerButton.setVisibility(View.INVISIBLE);

				j++;
			}

			answersLayout.setEnabled(true);
			// Adds the dot for the question just finished, if there is one.
			addProgressDot();
		} else {
			// No questions left, so the results go to the review stage with request code 1.
			FlowEngine.StageInfo stageInfo = FlowEngine.getInstance().createStageInfo("quizReview");
			stageInfo.putBooleanArrayExtra("KEY_CORRECT_ANSWERS_ARRAY", answerResults);
			stageInfo.putLongExtra("unit_metadata_id", getUnit().owner.id);
			stageInfo.startForResult(this, 1);
		}

		// Shown 1-based, so index 0 reads "1".
		if (this.currentQuestionIndex < this.questions.size()) {
			String questionNum = String.valueOf(this.currentQuestionIndex + 1);
			this.questionNumberView.setText(questionNum);
		}

		// Only in case we actually have a quiz
		if (isContent) {
			restartTimer();
		}
	}

	/**
	 * Paints the clicked button correct or wrong and logs the matching analytics event with the
	 * 1-based question number. On a wrong answer it also finds the right button among the clicked
	 * button's siblings by correctAnswerId and paints it correct. Must run before
	 * currentQuestionIndex is advanced, so the logged number is the current question.
	 */
	protected void markAnswer(View v, boolean isCorrect) {
		// View v is CustomButton clicked, parent is layout
		CustomButton answerClicked = (CustomButton) v;

		if (isCorrect) {
			TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizRightAnswer, quizId, (long) (currentQuestionIndex + 1));
			int resIcId = DrawableResourceIds.quiz_correct_ic;

			answerClicked.setBackgroundResource(DrawableResourceIds.quiz_answer_text_correct);
			answerClicked.setCompoundDrawablesWithIntrinsicBounds(resIcId, 0, 0, 0);
		} else {
			TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizWrongAnswer, quizId, (long) (currentQuestionIndex + 1));
			int resIcId = DrawableResourceIds.quiz_wrong_ic;
			int resIcId2 = DrawableResourceIds.quiz_correct_ic;

			CustomButton correctAnswer = (CustomButton) ((View) v.getParent()).findViewById(correctAnswerId);

			answerClicked.setBackgroundResource(DrawableResourceIds.quiz_answer_text_wrong);
			answerClicked.setCompoundDrawablesWithIntrinsicBounds(resIcId, 0, 0, 0);
			correctAnswer.setBackgroundResource(DrawableResourceIds.quiz_answer_text_correct);
			correctAnswer.setCompoundDrawablesWithIntrinsicBounds(resIcId2, 0, 0, 0);
		}
	}

	/**
	 * Handles a click on one of the answer buttons.
	 */
	@Override
	public void onClick(View v) {
		// If we already answered the current question - don't do anything.
		if (!this.answersLayout.isEnabled())
			return;

		// Prevent activation while the tick is running.
		this.answersLayout.setEnabled(false);
		// The pause button is disabled too, since pauseQuiz would restart the timer while the
		// result is on screen.
		this.pauseButton.setEnabled(false);
		// Non-full stop: the tick is cancelled but the timer image keeps its current level.
		stopTimer(false);

		// How long to wait before moving on to the next item.
		int delay = 1900;

		// The ID of the button which is the correct answer.
		if (v.getId() == this.correctAnswerId) {
			markAnswer(v, true);
			Logger.info("SP_ST Quiz", "User answered with index " + v.getId() + " which is correct!");
			// Mark correctly answered
			answerResults[currentQuestionIndex] = true;

			if (TrainerApplication.getSettings().isSoundFxEnabled())
				playSoundOnce(R.raw.quiz_right_answer);
		} else {
			// Wrong answers stay on screen 500 ms longer than right ones, so the highlighted right
			// answer is visible for longer.
			delay = 2400;

			markAnswer(v, false);
			Logger.info("SP_ST Quiz", "User answered with index " + v.getId() + " which is error!");

			// Mark incorrectly answered
			answerResults[currentQuestionIndex] = false;

			if (TrainerApplication.getSettings().isSoundFxEnabled())
				playSound(R.raw.quiz_wrong_answer, false);
		}

		currentQuestionIndex++;
		new Handler().postDelayed(new QuizRefreshTask(this), delay);
	}

	/**
	 * Adds one dot for the previous question, with the right or wrong icon taken from
	 * answerResults[currentQuestionIndex - 1]. Example: at index 3 the dot for the third question
	 * gets a left margin of initialLeap + 2 * diff and child position 2, and the timer container's
	 * margin becomes 3 * diff. Does nothing at index 0.
	 */
	private void addProgressDot() {
		if (currentQuestionIndex > 0) {
			int diff = getResources().getDimensionPixelOffset(DimensionResources.quiz_dot_diff);
			int initialLeap = getResources().getDimensionPixelOffset(DimensionResources.quiz_dot_initial_leap);

			ImageView imageView = new ImageView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(initialLeap + diff * (currentQuestionIndex - 1), 0, 0, 0);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setImageResource(answerResults[currentQuestionIndex - 1] ? DrawableResourceIds.quiz_progress_ic_answer_right
					: DrawableResourceIds.quiz_progress_ic_answer_wrong);
			imageView.setLayoutParams(params);
			progressContainer.addView(imageView, currentQuestionIndex - 1);

			// Move the question timer.
			FrameLayout.LayoutParams timerParams = (FrameLayout.LayoutParams) quizTimerContainer.getLayoutParams();
			timerParams.setMargins(diff * currentQuestionIndex, 0, 0, 0);
		}
	}

	/**
	 * Cancels a tick still queued from the last question, so it does not run alongside the new
	 * one.
	 */
	private void restartTimer() {
		if (handler != null && timerTick != null) {
			handler.removeCallbacks(timerTick);
			startTimer();
		}
	}

	/**
	 * Does nothing once onStop has nulled handler, until onResume creates a new one.
	 */
	private void startTimer() {
		if (handler != null && timerTick != null) {
			timerLevel = timerStartLevel;
			quizTimer.setImageLevel(1);

			if (TrainerApplication.getSettings().isSoundFxEnabled())
				new Handler().postDelayed(timerStartTask, 100);

			handler.postDelayed(timerTick, 1000);
		}
	}

	private void pauseTimer() {
		stopTimer(true);
	}

	/**
	 * With full false (after a click) the timer image is left as is; with full true (pause) it is
	 * set to level 25. Either way, media playback is released.
	 */
	private void stopTimer(boolean full) {
		if (handler != null && timerTick != null) {
			handler.removeCallbacks(timerTick);

			releaseMediaPlayer();

			if (full)
				quizTimer.setImageLevel(25);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any timer call; onStop nulls it and onResume makes a new one.
		handler = new Handler();

		progressContainer = (ViewGroup) findViewById(ViewIds.progress_container);
		quizMain = (ViewGroup) findViewById(ViewIds.quiz_main);
		quizPaused = (ViewGroup) findViewById(ViewIds.quiz_paused);
		quizTimerContainer = (ViewGroup) findViewById(ViewIds.quiz_timer_container);
		quizTimer = (ImageView) findViewById(ViewIds.quiz_timer);
		questionNumberView = (TextView) findViewById(ViewIds.question_number);
		questionTextView = (TextView) findViewById(ViewIds.question_text_view);
		answersLayout = (ViewGroup) findViewById(ViewIds.answers_layout);
		pauseButton = (Button) findViewById(ViewIds.pause_quiz);

		// Used as the quiz identifier in every analytics event.
		quizId = String.valueOf(this.getUnit().owner.id);

		FlowEngine.getInstance().bindGotoStageClickListeners(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (handler == null)
			handler = new Handler();

		// The quiz restarts from the first question on every resume, and earlier answers are
		// discarded.
		final UnitNode.QuizProvider unit = (UnitNode.QuizProvider) getUnit();

		if (unit != null) {
			questions = unit.getQuiz().getQuestions();
			// Caps the quiz at ten by removing from the end of the list returned by getQuestions;
			// for example, 13 questions become the first 10.
			while (questions.size() > 10) {
				questions.remove(questions.size() - 1);
			}
			answerResults = new boolean[questions.size()];

			for (int i = 0; i < answerResults.length; i++) {
				answerResults[i] = false;
			}
			currentQuestionIndex = 0;
			showQuestion();

			// A new listener is added on every resume and removed again in onPause.
			quizExitListener = new QuizExitListener(this);
			FlowEngine.getInstance().addListener(quizExitListener);
		}
	}

	@Override
	protected void onPause() {
		if (quizExitListener != null) {
			FlowEngine.getInstance().removeListener(quizExitListener);
			quizExitListener = null;
		}
		super.onPause();
	}

	public void resumeQuiz(View v) {
		TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizResume, quizId, (long) (currentQuestionIndex + 1));
		// Always leaves the paused state, unlike pauseQuiz, which toggles.
		pauseButton.setSelected(paused = false);
		startTimer();
		quizPaused.setVisibility(View.GONE);
		quizMain.setVisibility(View.VISIBLE);
	}

	public void pauseQuiz(View v) {
		// Toggles paused and shows the matching panel; the resume branch does the same work as
		// resumeQuiz.
		pauseButton.setSelected(paused = !paused);

		if (paused) {
			pauseTimer();
			TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizPause, quizId, (long) (currentQuestionIndex + 1));
			quizPaused.setVisibility(View.VISIBLE);
			quizMain.setVisibility(View.GONE);
		} else {
			startTimer();
			TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizResume, quizId, (long) (currentQuestionIndex + 1));
			quizPaused.setVisibility(View.GONE);
			quizMain.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getScreenName() {
		// 1-based position of the unit in its category; for example, index 2 in a category named
		// Basics gives "Basics 3 Quiz".
		int currentChapter = getCategory().indexOfUnit(getUnit().owner) + 1; // index
		String category = getCategory().getDisplayName();
		String currentChapterString = String.format(Locale.US, "%s %d Quiz", category, currentChapter);
		return currentChapterString;
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.quiz_layout;
	}

	@Override
	protected String getLogTag() {
		return "SP_ST Quiz";
	}

	@Override
	protected int getResultRequestCode() {
		return requestCode;
	}

	@Override
	protected void onStop() {
		// Removes only timerTick from this handler; tasks posted on separate Handler instances in
		// this class are not touched here.
		if (this.handler != null) {
			this.handler.removeCallbacks(timerTick);
			// Nulling the handler makes later timer calls do nothing until onResume creates a new one.
			this.handler = null;
		}

		super.onStop();
	}
}
