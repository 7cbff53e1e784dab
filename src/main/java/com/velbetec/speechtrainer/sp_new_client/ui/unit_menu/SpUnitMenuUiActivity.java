/*
 * Shows one unit's menu: its thumbnail and name, nine level tiles and a quiz button. onStart reads
 * the unlocked level and the dialog count and builds the quiz binder. onResume, which Android
 * calls after onStart, uses these to rebuild the tiles, load the thumbnail, check the unit's media
 * and shake the next button to press. Tile clicks go to UnitTileClickListener, which reads
 * tileEnabled, unitKey and flowConfig from here, and a sync that changed state rebuilds the tiles.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.encrypt.CipherFactory;
import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.sync.SyncTask;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.ui.UnitButtonBinder;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import app.logging.Logger;
import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Locale;

public class SpUnitMenuUiActivity extends SpUiActivityBase implements SyncTask.SyncListener {

    protected TableLayout tilesLayout;
    /**
     * Holds one entry per tile; updateTiles writes it and the tile click listener reads it to
     * decide whether a click opens a stage.
     */
    protected boolean[] tileEnabled;
    protected String categoryType;
    protected String unitKey;
    private UnitButtonBinder quizButtonBinder;
    private Button quizInfoButton;
    /**
     * Each instance gets its own request code from nextRequestCode when the activity object is
     * constructed.
     */
    UnitFlowConfig flowConfig = new UnitFlowConfig(SpUiActivityBase.nextRequestCode());
    /**
     * dialogCount is only set for LessonUnit units, so for any other unit it stays 0 and only tile
     * 0 is shown.
     */
    private int dialogCount, maxUnlockedLevel;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.unit_menu_layout;
    }

    @Override
    protected int getResultRequestCode() {
        // The flow config's stay-on-menu result code is what this screen reports as its result request
        // code.
        return flowConfig.stayOnUnitMenuResultCode();
    }

    /**
     * Rebuilds all nine tiles from dialogCount and maxUnlockedLevel, so both must be set
     * first (onStart does this). Tiles are found by their string tag "0" to "8"; a missing tag
     * makes btn null here.
     */
    protected void updateTiles() {
        tileEnabled = new boolean[9];
        for (int level = 0; level < 9; level++) {
            Button btn = (Button) tilesLayout.findViewWithTag(String.valueOf(level));
            // A tile is shown when its level is at most dialogCount, and enabled when it is at most
            // one past maxUnlockedLevel. With maxUnlockedLevel 2 and dialogCount 5,
            // tiles 0 to 5 show and 0 to 3 are clickable.
            btn.setVisibility(level <= dialogCount ? View.VISIBLE : View.GONE);
            boolean yes = level <= (maxUnlockedLevel + 1);
            btn.setEnabled(yes);
            tileEnabled[level] = yes;
            // Tile 0 keeps its background; only the dialog tiles show a score.
            if (level > 0) {
                updateTileBackground(level, btn);
            }
            bindTileClick(level, btn);
        }
    }

    private void updateTileBackground(int level, View tile) {
        if (tile.isEnabled() && level <= maxUnlockedLevel + 1) {
                // The lesson score is rounded up, so 72.3 becomes drawable level 73; the tile's
                // background must not be null.
                int score = (int) (Math.ceil(TrainerApplication.getNetworkClient().scoreOfLesson(getUnit().owner, level)));
                Drawable bkg = tile.getBackground();
                bkg.setLevel(score);
            }
    }

    protected void bindTileClick(int level, View btn) {
        // Only LessonUnit units get click listeners here; for other units this method sets none.
        if (!(getUnit() instanceof LessonUnit)) {
            return;
        }
        final LessonUnit m = (LessonUnit) getUnit();
        btn.setOnClickListener(new UnitTileClickListener(this, level, m));
    }

    @Override
    protected String getScreenName() {
        String categoryName = getCategory().getDisplayName();
        // The level is the unit's 1-based position in its category, so the third unit of a
        // category named Travel gives "Travel 3 Level Menu"; Locale.US keeps the number in ASCII
        // digits.
        int level = getCategory().indexOfUnit(getUnit().owner) + 1;
        return String.format(Locale.US, "%s %d Level Menu", categoryName, level);
    }

    @Override
    public void onSyncFinished(boolean stateChanged) {
        // quizButtonBinder is only created in onStart, so a sync that arrives before onStart, or
        // one that changed nothing, leaves the menu untouched.
        if (stateChanged && quizButtonBinder != null) {
            // Unlike onStart, this count is not capped by dialogCount, so after a sync
            // maxUnlockedLevel can be larger than dialogCount.
            maxUnlockedLevel = TrainerApplication.getNetworkClient().countAttempts(getUnit().owner);
            updateTiles();
            quizButtonBinder.update();
        }
    }

    @Override
    public void onBackClicked(View v) {
        TrainerApplication.getAnalyticsTracker().logLearn(
                Event.NavigationClickBackLesson, getUnit().owner.name, null);
        super.onBackClicked(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // intentExtrasListener is a field initialiser, so it already exists when onCreate
        // registers it before super.onCreate.
        setFlowListener(intentExtrasListener);
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            categoryType = i.getExtras().getString("com.velbetec.speechtrainer.sp.KEY_CATEGORY_TYPE");
        }
        // Registered here and removed in onDestroy, so sync results reach onSyncFinished between
        // those two calls.
        TrainerApplication.getStatsTracker().addListener(this);
        quizInfoButton = (Button) findViewById(ViewIds.quiz_info);
    }

    @Override
    protected void onDestroy() {
        TrainerApplication.getStatsTracker().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateTiles needs tilesLayout, dialogCount and maxUnlockedLevel, all of which onStart
        // sets.
        updateTiles();
        // Clears the shared static live session each time the menu comes to the front.
        LiveSession.instance = null;
        ImageView previewImageView = (ImageView) findViewById(ViewIds.unit_preview_image);
        TextView unitNameView = (TextView) findViewById(ViewIds.unit_name);
        UnitNode node = getUnit();
        RequestCreator rh = Picasso.get().load(node.owner.thumbnailUrl);
        // Picasso shows the missing-image placeholder until the thumbnail arrives.
        rh.placeholder(DrawableResourceIds.unit_missing_image);
        rh.into(previewImageView);
        unitNameView.setText(node.owner.name);
        quizButtonBinder.update();

        Unit u = getUnit().owner;

        boolean mediaOK = true;
        if (getUnit() instanceof UnitNode.SubtitleProvider) {
            UnitNode.SubtitleProvider subProvider = (UnitNode.SubtitleProvider)getUnit();
            MediaUris mediaUris = subProvider.getSubtitleFile().media;
            // A unit marked noAudio is checked by its video file, any other unit by its audio
            // file.
            Uri mediaUri = mediaUris.noAudio ?
                    mediaUris.videoUri : mediaUris.audioUri;

            // sanity
            File file = new File(mediaUri.getPath());
            // The media counts as present if either the plain file or its copy with the cipher
            // suffix exists; otherwise the unit is downloaded again and no button is shaken.
            if (!file.exists() && !new File(file.getPath() + CipherFactory.ENCRYPTED_SUFFIX).exists()) {
                mediaOK = false;
                redownloadUnit("catalog");
            }
        }

        if (mediaOK) {
            View startButton = null;

            // A complete unit shakes the quiz info button, but only when it has no stored session
            // and the quiz button should show.
            if (TrainerApplication.getNetworkClient().isComplete(u)) {
                // unit complete - shake quizInfoButton
                // if quiz inactive - shake quiz start button
                if (TrainerApplication.getNetworkClient().findSession(u) == null && quizButtonBinder.shouldShow()) {
                    startButton = quizInfoButton;
                }
            } else {
                // unit not complete - shake active level btn
                int currLevel = TrainerApplication.getNetworkClient().countAttempts(u);
                // The next level's tile is shaken, so after 2 attempts it is tile "3"; past the
                // last tag findViewWithTag returns null and nothing shakes.
                startButton = tilesLayout.findViewWithTag(String.valueOf(currLevel + 1));
            }

            if (startButton != null && flowConfig.isAnimationEnabled()) {
                Animation shake = AnimationUtils.loadAnimation(this, Anim.shake_horizontal);
                startButton.startAnimation(shake);
            }
        }

        // Removes the DOUBLE_DIALOG extra so later reads of the same intent see the default false.
        if(getIntent().getBooleanExtra("DOUBLE_DIALOG", false)){
            getIntent().removeExtra("DOUBLE_DIALOG");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("SP_ST SpUnitMenuUiActivity", "Starting unit menu");
        tilesLayout = (TableLayout) findViewById(ViewIds.unit_tiles);

        SessionStore ss = TrainerApplication.getNetworkClient();

        Unit unit = getUnit().owner;
        // The binder holds the quiz info button that onCreate looked up.
        quizButtonBinder = new UnitButtonBinder(unit, quizInfoButton);

        unitKey = String.valueOf(unit.id);
        // The unlocked level is the attempt count, capped at dialogCount for lesson units: 7
        // attempts with 5 dialogs give 5.
        maxUnlockedLevel = ss.countAttempts(unit);

        if (getUnit() instanceof  LessonUnit) {
            dialogCount = SqliteScoresRepository.dialogCount((LessonUnit)getUnit());
            if (dialogCount < maxUnlockedLevel) {
                maxUnlockedLevel = dialogCount;
            }
        }
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpUnitMenuUiActivity";
    }

    private FlowEngine.StageListener intentExtrasListener = new UnitMenuQuizIntroListener(this);

}
