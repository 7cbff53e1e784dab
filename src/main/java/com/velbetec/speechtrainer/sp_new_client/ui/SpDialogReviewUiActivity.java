/*
 * Shows the result of a finished dialog branch: a grade derived from the live session's average
 * score, the previous high score, the count of weak sentences, and a title with the branch
 * position. onCreate copies intent extras and the shared LiveSession into fields, which onStart
 * and onResume then read, so under the normal activity order they are set before use. onStart also
 * uploads the session and reports progress. onResume plays a good or bad sound and either
 * announces a new high score or shows the old and new scores side by side.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import flow.engine.ads.FlowEngine.StageListener;

import java.util.Locale;

public class SpDialogReviewUiActivity extends SpUiActivityBase {

    private ImageView unitImage;
    private long unitIdExtra;
    private Button nextButton;
    private LiveSession scores;
    private int grade;
    private boolean isNewHighScore;
    private int lastHighScore;
    private LinearLayout highScoreLayout;
    private TextView feedbackText;
    private ImageView gradeStars;
    private TextView lowGradeCountText;
    private Unit unitMetadata;
    private ImageView highScoreStars;
    private TextView lowerScoreText;

    @Override
    protected String getScreenName() {
        String courseTitle = getCategory().getDisplayName();
        // The dialog number is one-based; e.g. a unit at index 1 in course "Basics" with
        // branchIndex 2 gives "Basics 2 Dialog Complete 2".
        int dialog = getCategory().indexOfUnit(getUnit().owner) + 1;
        return String.format(Locale.US, "%s %d Dialog Complete %d",
                courseTitle, dialog, branchIndex);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.dialog_review_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpDialogReviewUiActivity";
    }

    @Override
    protected int getResultRequestCode() {
        return requestCode;
    }

    int branchIndex;
    /**
     * Taken from the default flow config, not from a config passed in the intent.
     */
    String branchExtraKey = UnitFlowConfig.Companion.getDefault().branch_extrasKey();

    /**
     * Assigned once when the class is initialised and handed out by getResultRequestCode.
     */
    public static final int requestCode = SpUiActivityBase.nextRequestCode();

    private StageListener reviewExtrasSetter = new ReviewIntentExtrasSetter(this);

    @Override
    protected void onActivityResult(int requestCode, final int resulCode,
            Intent data) {
        super.onActivityResult(requestCode, resulCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is registered ahead of the base onCreate; views are bound and extras loaded
        // afterwards, before onStart and onResume use them.
        setFlowListener(reviewExtrasSetter);
        super.onCreate(savedInstanceState);

        bindViews();
        loadExtras();
    }

    private void loadExtras() {
        // branchIndex and unitIdExtra both fall back to -1 when their extras are absent.
        branchIndex = getIntent().getIntExtra(branchExtraKey, -1);
        unitIdExtra = getIntent().getLongExtra(
                "com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);
        unitMetadata = UnitProvider.getInstance().getUnit(unitIdExtra);

        scores = LiveSession.instance;
        // The average is rounded up and capped at 3: 1.2 gives 2, 2.0 gives 2, 3.4 gives 4 and
        // then 3; the result drives the stars, the sound and the high-score test.
        grade = (int) Math.ceil(scores.averageScore());
        if (grade > 3)
            grade = 3;

        // A missing extra counts as 0, capped at 3 like the grade.
        lastHighScore = (int) Math.ceil(getIntent().getIntExtra("com.velbetec.speechtrainer.sp.LAST_HIGH_SCORE", 0));
        if (lastHighScore > 3)
            lastHighScore = 3;

        // Strictly greater, so matching the previous best is not a new high score; with a previous
        // score of 0, any grade of 1 or more counts.
        isNewHighScore = grade > lastHighScore;
    }

    private void bindViews() {
        unitImage = (ImageView) findViewById(ViewIds.unit_image);
        nextButton = (Button) findViewById(ViewIds.dialog_next);
        lowGradeCountText = (TextView) findViewById(ViewIds.low_grade_sentences_num);
        gradeStars = (ImageView) findViewById(ViewIds.dialog_stars_grade);
        feedbackText = (TextView) findViewById(ViewIds.user_feedback);
        highScoreLayout = (LinearLayout) findViewById(ViewIds.high_score_notification);
        lowerScoreText = (TextView) findViewById(ViewIds.lower_section_score_sentence);
        highScoreStars = (ImageView) findViewById(ViewIds.high_score_stars_grade);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView title = (TextView) findViewById(ViewIds.title);
        title.setText(getString(StringResources.dialog_position,
                branchIndex, SqliteScoresRepository.dialogCount((LessonUnit) getUnit())));

        // Equal values mean this is the last branch of the unit, so the next button gets the quiz
        // label.
        if (branchIndex == SqliteScoresRepository.dialogCount((LessonUnit) getUnit()))
            nextButton.setText(StringResources.icon_quiz);

        // Only a grade of 0 plays the bad-job sound.
        int sound = grade == 0 ? R.raw.dialog_bad_job : R.raw.dialog_good_job;

        playSoundOnce(sound);

        if (isNewHighScore) {
            feedbackText.setText(getString(StringResources.new_high_score));
            // The star drawables are chosen by level, which is 0 to 3 after the caps in
            // loadExtras.
            gradeStars.getDrawable().setLevel(grade);
        } else {
            // Otherwise the current grade and the previous best are both shown; INVISIBLE keeps
            // the feedback text's space in the layout.
            highScoreLayout.setVisibility(View.VISIBLE);
            feedbackText.setVisibility(View.INVISIBLE);
            gradeStars.getDrawable().setLevel(grade);
            highScoreStars.getDrawable().setLevel(lastHighScore);
            lowerScoreText.setText(getString(StringResources.high_score));
        }
    }

    public void onShareClicked(View view) {
        String user = getString(StringResources.user_post_title);

        if (!TextUtils.isEmpty(user)) {
            String siteUrl = getString(StringResources.site_url);
            String picUrl = getString(StringResources.share_pic_url);
            String unitName = getUnit().owner.name;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // unitMetadata comes from the unit id extra; a null unit would throw here.
        if (!TextUtils.isEmpty(unitMetadata.thumbnailFileName)) {
            // The check uses the file name but the image is fetched from thumbnailUrl, with the
            // placeholder shown while it loads.
            RequestCreator creator = Picasso.get().load(unitMetadata.thumbnailUrl);
            creator.placeholder(DrawableResourceIds.unit_missing_image);
            creator.into(unitImage);
        }

        // Counts session scores whose position is below 3; e.g. positions 1, 3 and 2 give 2.
        int lowGradeSentences = 0;
        for (UnitInfo info : scores.getScores())
            if (info.position < 3)
                lowGradeSentences++;

        // Runs on every onStart, so returning to this screen uploads the session and reports
        // progress again.
        TrainerApplication.getNetworkClient().saveLiveSession(scores, branchIndex);
        TrainerApplication.getStatsTracker().reportProgress(getApplicationContext());

        // A count of 0 hides the number instead of showing it.
        if (lowGradeSentences > 0) {
            lowGradeCountText.setText(Integer.toString(lowGradeSentences));
        } else
            lowGradeCountText.setVisibility(View.INVISIBLE);
    }
}
