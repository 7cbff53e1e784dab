/*
 * Shows the level-complete screen with a star rating, the category banner and the next level's
 * strip image. onCreate runs a fixed chain. findViews fills the view fields, and bindLevelData
 * reads the category, unit, level and stored quiz session. computeStars then turns that session
 * and the speaking score into a star rating, and startStarsAnimation queues the star animation.
 * Each step reads fields set by the one before it, so the order must stay as it is; onStart later
 * shows the rating with a matching message and plays the completion sound.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.ListeningSummary;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomScoreStarsView;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class SpLevelCompleteMaterialUiActivity extends SpUiActivityBase {

    AnimationDrawable micAnimation;
    private int accuracyStars;
    private Category currentCategory;
    private int starCount;
    private List<Unit> levels;
    private Unit nextLevel;
    private int levelNumber;
    private ListeningSummary lastResult;
    private ImageView micImage;
    private Unit level;
    public static final String screenName = SpLevelCompleteMaterialUiActivity.class.getSimpleName();
    /**
     * Set once when the class loads, from nextRequestCode, and returned by getResultRequestCode.
     */
    public static final int screenId = nextRequestCode();
    private UnitNode currentUnit;
    private ImageView categoryImage;
    private CustomTextView categoryName;
    private CustomScoreStarsView scoreStars;
    private CustomTextView scoreMessage;
    private CustomTextView levelNameText;
    private ImageView levelStripImage;

    /**
     * Runs only for at least one star. The background is replaced with the star drawable and cast
     * to AnimationDrawable, so that resource must be an animation list. The runnable is posted to
     * the image's queue, so it runs after onCreate returns rather than inside it.
     */
    private void startStarsAnimation() {
        if (starCount > 0) {
            micImage.setBackgroundResource(DrawableResourceIds.score_stars_3_stars);
            micAnimation = (AnimationDrawable) micImage.getBackground();
            micImage.post(new LevelCompleteStartRunnable(this));
        }

    }

    /**
     * Worked trace: 7 answers of 10 questions gives 70, and 70 / 33 = 2 accuracy stars; a speaking
     * score of 2.4 rounds up to 3; the final rating is (3 + 2) / 2 = 2 under integer division.
     * Needs level and lastResult from bindLevelData.
     */
    private void computeStars() {
        accuracyStars = (int) (lastResult.answers * 100.0F / lastResult.questions);
        // Integer buckets of 33 points: 0–32 gives 0, 33–65 gives 1, 66–98 gives 2, and 99 or 100
        // gives 3.
        accuracyStars /= 33;
        // Falls back to loading the unit data by level id when no unit was bound.
        if (currentUnit == null)
            currentUnit = UnitProvider.getInstance().getUnitData(level.id);

        // 32 is the sentence count for units that are not a LessonUnit; lesson units use their
        // dialog count plus one.
        int numberOfSentences = 32;
        if (currentUnit instanceof LessonUnit)
            numberOfSentences = SqliteScoresRepository.dialogCount((LessonUnit) currentUnit) + 1;
        starCount = (int) Math.ceil(TrainerApplication.getNetworkClient().scoreOfAttempt(level.id, numberOfSentences));
        // Clamped to the 0..3 star range before it is averaged with the accuracy stars.
        if (starCount < 0) starCount = 0;
        if (starCount > 3) starCount = 3;
        // average of the speaking stars and the quiz accuracy stars
        starCount = (starCount + accuracyStars) / 2;
    }

    private void bindLevelData() {

        // Must run after findViews, since it writes into categoryName, levelStripImage,
        // categoryImage and levelNameText.
        currentCategory = getCategory();
        currentUnit = getUnit();
        level = currentUnit.owner;
        String name = level.name;
        lastResult = TrainerApplication.getNetworkClient().findSession(level);
        String categoryDisplayName = currentCategory.getDisplayName();
        String url = currentCategory.getImageUrlV4small();

        levels = UnitProvider.getInstance().getUnitsForCategory(currentCategory);
        // One-based position of the level in its category; a level absent from the list gives 0.
        levelNumber = levels.indexOf(level) + 1;


        // A position below the list size means a following level exists at index levelNumber. For
        // example, level 2 of 5 shows "2. Name" and previews the level at index 2.
        if (levelNumber < levels.size()) {
            name = String.format("%d. %s", levelNumber, name);
            nextLevel = levels.get(levelNumber);
            String stripImageUrl = nextLevel.stripImageUrl;
            // Trimmed length above 1 skips null, blank and one-character URLs, leaving the strip
            // image as the layout set it.
            if (stripImageUrl != null && stripImageUrl.trim().length() > 1) {
                RequestCreator builder = Picasso.get().load(stripImageUrl);
                builder.placeholder(DrawableResourceIds.catalog_placeholder);
                builder.into(levelStripImage);
            }
        } else {
            // The last level keeps its plain name and reports position 0.
            levelNumber = 0;
        }

        // Same trimmed-length rule as for the image URLs; otherwise the layout's text stays.
        if (categoryDisplayName != null && categoryDisplayName.trim().length() > 1)
            categoryName.setText(categoryDisplayName);
        if (url != null && url.trim().length() > 1) {
            RequestCreator builder = Picasso.get().load(url);
            builder.placeholder(DrawableResourceIds.top_bar_placeholder_icon);
            builder.into(categoryImage);
        }

        levelNameText.setText(name);
    }

    private void findViews() {
        categoryName = (CustomTextView) findViewById(ViewIds.category_name);
        categoryImage = (ImageView) findViewById(ViewIds.category_image);
        scoreStars = (CustomScoreStarsView) findViewById(ViewIds.level_score);
        scoreMessage = (CustomTextView) findViewById(ViewIds.level_score_message);
        micImage = (ImageView) findViewById(ViewIds.level_score_mic_image);
        levelNameText = (CustomTextView) findViewById(ViewIds.level_name_text);
        levelStripImage = (ImageView) findViewById(ViewIds.level_strip_image);

    }


    @Override
    protected String getScreenName() {
        return "Level Complete";
    }


    @Override
    protected int getLayoutResId() {
        return LayoutRes.level_complete_material_layout;
    }


    @Override
    protected String getLogTag() {
        return screenName;

    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        bindLevelData();
        computeStars();
        startStarsAnimation();

    }


    public void onShareClicked(View button) {

        String categoryName = getCategory().getDisplayName();
        String format = getString(StringResources.level_complete_share_format, levelNumber, categoryName);
        String url = getString(StringResources.site_url);
        Unit level = getUnit().owner;
    }

    @Override
    protected void onStart() {
        super.onStart();

        playSoundOnce(R.raw.level_complete);

        // starCount comes from computeStars in onCreate, which runs before onStart.
        scoreStars.setScore(starCount);
        // The oops title is the default and stays for a zero rating; 1, 2 and 3 stars replace it
        // with the ok, good job and wow strings.
        scoreMessage.setText(getString(StringResources.error_oops_title));
        if (starCount > 0) {
            switch (starCount) {
                case 1:
                    scoreMessage.setText(getString(StringResources.ok));
                    break;

                case 2:
                    scoreMessage.setText(getString(StringResources.good_job));
                    break;
                case 3:
                    scoreMessage.setText(getString(StringResources.wow));
                    break;
            }
        }

    }
}
