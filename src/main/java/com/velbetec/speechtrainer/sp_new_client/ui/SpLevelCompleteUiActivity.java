/*
 * Fills the simpler level-complete screen each time it resumes: the level name and number, the
 * speaking score against a stored best, the quiz percentage, and a poster for the next level. A
 * navigation listener is registered with FlowEngine in onResume and removed in onPause, tying it
 * to the time the screen is in front. For subscription accounts, a next level at or beyond the
 * category's progress value is withheld, and the button shows a next-week message.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.session.ListeningSummary;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtmlBuilder;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import flow.engine.ads.FlowEngine;

import java.util.List;

public class SpLevelCompleteUiActivity extends SpUiActivityBase {

    private final String shareEvent = "shareLevelComplete";
    private Unit nextLevel;
    public static final int screenId = nextRequestCode();
    private ImageView nextUnitPoster;
    private LevelCompleteNavigationListener navigationListener;
    /**
     * Set from the level id in onResume; null until the first resume.
     */
    String levelId;

    @Override
    protected String getScreenName() {
        return "Level Complete";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.level_complete;
    }

    @Override
    protected String getLogTag() {
        return SpLevelCompleteUiActivity.class.getSimpleName();
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Unit level = getUnit().owner;
        TextView unitName = (TextView) findViewById(ViewIds.unit_name);
        TextView total = (TextView) findViewById(ViewIds.total);

        unitName.setText(level.name);
        levelId = String.valueOf(level.id);
        TextView levelComplete = (TextView) findViewById(ViewIds.level_complete_txt);
        List<Unit> levels = UnitProvider.getInstance().getUnitsForCategory(getCategory());
        // One-based level number, used both in the title and as the index of the next level.
        int levelNumber = levels.indexOf(level) + 1;

        levelComplete.setText(getString(StringResources.level_complete_format, levelNumber));

        TextView speakingScore = (CustomTextView) findViewById(ViewIds.speaking_score);
        // The cast requires the unit to be a LessonUnit; this score also sets the drawable levels
        // further down.
        int score = SentenceHtmlBuilder.getSentenceScore((LessonUnit) getUnit());

        // Stored per level id; the default of 0 means no earlier score is recorded.
        int highestOldScore = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getInt("com.velbetec.speechtrainer.sp.LEVEL_LAST_SCORE_" + String.valueOf(level.id), 0);

        if (highestOldScore != 0) {
            ImageView highStars = (ImageView) findViewById(ViewIds.high_score_stars_grade);
            TextView highScoreTxt = (TextView) findViewById(ViewIds.high_score_text);

            highStars.getDrawable().setLevel(highestOldScore);

            // A score below the stored best clears the total text. A score equal to or above the
            // best hides the best-score stars and label, so a best of 60 and a score of 75 shows
            // only the new score.
            if (score < highestOldScore) {
                total.setText("");
            }
            if (highestOldScore <= score) {
                highStars.setVisibility(View.GONE);
                highScoreTxt.setVisibility(View.GONE);
            }
        } else {
            // With no stored score the high-score notification is made invisible but still takes
            // up its space.
            findViewById(ViewIds.high_score_notification).setVisibility(View.INVISIBLE);
        }
        speakingScore.getCompoundDrawables()[1].setLevel(score);

        TextView quiz = (CustomTextView) findViewById(ViewIds.quiz_percent);
        ListeningSummary listeningSummary = TrainerApplication.getNetworkClient().findSession(level);
        // Percentage rounded to a whole number: 7 of 9 answers gives 77.8 and shows "78%".
        quiz.setText(String.format("%.0f%%", listeningSummary.answers * 100.0F / listeningSummary.questions));
        total.getCompoundDrawables()[1].setLevel(score);

        // Same next-level rule as the index: level 2 of 5 previews levels.get(2).
        if (levelNumber < levels.size()) {
            nextLevel = levels.get(levelNumber);
            nextUnitPoster = (ImageView) findViewById(ViewIds.next_unit_poster);
            RequestCreator builder = Picasso.get().load(nextLevel.thumbnailUrl);
            builder.placeholder(DrawableResourceIds.unit_missing_image);
            builder.into(nextUnitPoster);

            if (TrainerApplication.getSpeechEngine().getAccountType().equals(Account.AccountType.SUBSCRIPTION))
                if (levelNumber >= (Long) TrainerApplication.getSpeechEngine().getProgressMap().get(getCategory().getId())) {

                    Button button = (Button) findViewById(ViewIds.next_level);
                    button.setText(getString(StringResources.next_week));
                    nextLevel = null;
                }
        }
        // A new listener is created on every resume and paired with its removal in onPause.
        navigationListener = new LevelCompleteNavigationListener(this);
        FlowEngine.getInstance().addListener(navigationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (navigationListener != null) {
            FlowEngine.getInstance().removeListener(navigationListener);
            navigationListener = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        playSoundOnce(R.raw.level_complete);
    }
}
