/*
 * Shows a unit's menu of level tiles and a quiz button, and drives the unit's download when it is
 * not yet on the device. onCreate binds the views and calls loadMenuUnit, which resolves the unit
 * and category from intent extras and starts a download and thumbnail load if needed. onStart runs
 * startMenu to compute the unlocked level and dialog count for a downloaded unit, and onResume
 * registers for download callbacks when online and, once the unit is downloaded, calls refreshMenu
 * to build the tiles. Download progress, completion and errors arrive through the DownloadCallback
 * methods, which update the shared download flags.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.logging.Logger;
import app.tracking.event.Event;
import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.encrypt.CipherFactory;
import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.listeners.DownloadCallback;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.ui.UnitButtonBinder;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.unit.SubtitleFile;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import flow.engine.ads.FlowEngine;

import java.io.File;
import java.util.Locale;

/**
 * Unit menu screen showing the level tiles of a unit.
 */
public class SpUnitMenuMaterialUiActivity extends SpUiActivityBase implements DownloadCallback {
    /**
     * Carries this screen's request code, taken fresh from the base class's counter, and decides
     * in refreshMenu whether the hint animation plays.
     */
    UnitFlowConfig flowConfig = new UnitFlowConfig(SpUiActivityBase.nextRequestCode());

    private Category currentCategory;
    private Unit currentUnit;
    private UnitNode unitItem;

    protected TableLayout tilesLayout;
    private TextView unitNameView;

    protected String unitIdText;

    // enabled state of every level tile within the unit menu
    protected boolean[] tileEnabled;

    /**
     * dialogCount is the number of dialogs in a lesson unit and unlockedLevel the attempt count
     * capped at it; startMenu sets both and setupTileButtons reads them.
     */
    private int dialogCount, unlockedLevel;
    Bitmap colorBitmap = null;

    protected String categoryType;
    ImageView previewImage;
    Bitmap grayscaleBitmap;
    private Target imageTarget;
    private long currentUnitId;

    /**
     * These flags, with needsDownload, are recomputed from the unit and DownloaderService in
     * loadMenuUnit and onResume; needsDownload is true only when the unit is neither downloaded
     * nor queued, and the callbacks below set all three together.
     */
    boolean isDownloaded;
    boolean isDownloading;
    boolean isLoading = false;
    /**
     * downloadProgress keeps the highest percentage reported to onProgress; shownProgress is
     * seeded from DownloaderService in onResume while a download is running.
     */
    int downloadProgress = 0;
    int shownProgress = 0;
    Handler handler = new Handler();
    int retryDelayMs = 300;
    private boolean needsDownload;
    Thread downloadThread;
    boolean downloadCompletionHandled = false;
    Runnable downloadRunnable = new ProgressRunnable(this);
    TextView downloadProgressText;
    UnitButtonBinder quizButtonBinder;
    private CustomButton quizInfoButton;
    private FlowEngine.StageListener quizIntroExtrasListener = new QuizIntroExtrasListener(this);

    private void startDownload()
    {
        // The settings directory is passed to the provider as the user id for the download.
        String userId = TrainerApplication.getSettings().getDirectory();
        UnitProvider.getInstance().startDownload(currentUnit.id, currentCategory.getId(), userId);
    }

    /**
     * Sets the background level of a unit menu tile
     * from the score of the matching lesson.
     * @param level index (starting from 0) of tile to be marked
     * @param tileButton tile button
     */
    private void applyTileLevel(int level, View tileButton) {
        // Only enabled tiles at most one past the unlocked level get a score level; with
        // unlockedLevel 2, tiles up to index 3 qualify.
        if (tileButton.isEnabled() && level <= this.unlockedLevel + 1) {
            double score = TrainerApplication.getNetworkClient().scoreOfLesson(unitItem.owner, level);

            // Rounding up turns a partial score into the next whole drawable level, for example a
            // score of 2.3 sets level 3.
            int newLevel = (int) Math.ceil(score);
            tileButton.getBackground().setLevel(newLevel);
        }
    }

    @Override
    protected String getScreenName() {
        String categoryName = currentCategory.getDisplayName();
        // One-based position of the unit in its category, formatted with Locale.US, so the first
        // unit gives "<category> 1 Level Menu".
        int levelNumber = currentCategory.indexOfUnit(currentUnit) + 1;
        return String.format(Locale.US, "%s %d Level Menu", categoryName, levelNumber);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.unit_menu_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpUnitMenuMaterialUiActivity";
    }

    @Override
    protected int getResultRequestCode() {
        return flowConfig.stayOnUnitMenuResultCode();
    }

    /**
     * Loads the unit and category passed in the intent and,
     * if the unit is not downloaded yet, starts its download.
     */
    protected void loadMenuUnit() {
        // Both ids default to -1 when the extra is absent; the unit is dereferenced right after,
        // so the intent must carry a valid unit id.
        long unitId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);
        long categoryId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1);
        this.currentUnit = UnitProvider.getInstance().getUnit(unitId);
        this.quizButtonBinder = new UnitButtonBinder(this.currentUnit, this.quizInfoButton);
        this.currentCategory = UnitProvider.getInstance().getCategory(categoryId);
        this.isDownloaded = this.currentUnit.isDownloaded();
        this.isDownloading = DownloaderService.isQueued(this.currentUnit.id);
        // A unit that is neither downloaded nor queued needs a download; a queued unit is only
        // waited on.
        this.needsDownload = !this.isDownloaded && !this.isDownloading;
        Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "Class flags - downloaded: %s, in download process - %s, need to be downloaded - %s", String.valueOf(this.isDownloaded), String.valueOf(this.isDownloading), String.valueOf(this.needsDownload));
        int bannerLayoutId = ViewIds.bottomBannerViewX;
        // Runs for any unit not yet downloaded, queued or not: it requests the download, shows the
        // bottom banner and loads the thumbnail into a UnitImageTarget.
        if(!this.isDownloaded) {
            startDownload();
            this.loadBannerAd(bannerLayoutId);
            this.imageTarget = new UnitImageTarget(this);
            String url = this.currentUnit.thumbnailUrl;
            Picasso.get().load(url).into(this.imageTarget);
            // Tagging the preview image with the target keeps a strong reference to it, because
            // Picasso holds targets only weakly and an unreferenced target could be collected
            // before the image arrives.
            previewImage.setTag(this.imageTarget);
        }
    }

    /**
     * Set visibility, enabled state, score level and click listener
     * of all unit tile buttons. Only tiles up to the one after the
     * unlocked level are enabled.
     */
    protected void setupTileButtons() {
        // Nine tiles tagged "0" to "8" must exist in tilesLayout; a tile is visible when its index
        // is at most dialogCount and enabled when at most one past unlockedLevel, so with
        // dialogCount 4 and unlockedLevel 1, tiles 0 to 4 show and 0 to 2 are enabled.
        this.tileEnabled = new boolean[9];
        for (int i = 0; i < 9; i++) {
            Button tileButton = (Button) tilesLayout.findViewWithTag(String.valueOf(i));
            tileButton.setVisibility(i <= this.dialogCount ? View.VISIBLE : View.GONE);
            boolean enableLevel = i <= (this.unlockedLevel + 1);
            tileButton.setEnabled(enableLevel);
            tileEnabled[i] = enableLevel;

            // set tile unit progression based on score
            if (i > 0) {
                // Index 0 is skipped, so the first tile keeps its default background level.
                applyTileLevel(i, tileButton);
            }

            // create button listener
            setupTileClick(i, tileButton);
        }
    }

    /**
     * Initialize field storing references to UI view components
     */
    protected void bindViews() {
        previewImage = (ImageView) findViewById(ViewIds.unit_preview_image);
        unitNameView = (TextView) findViewById(ViewIds.unit_name);
        quizInfoButton = (CustomButton) findViewById(ViewIds.quiz_info);
        tilesLayout = (TableLayout) findViewById(ViewIds.unit_tiles);
        downloadProgressText = (TextView) findViewById(ViewIds.unit_download_progress_text);
    }

    protected void refreshMenu() {
        isLoading = false;
        // Hides the bottom banner that loadMenuUnit showed while the unit was missing.
        this.findViewById(ViewIds.bottomBannerViewX).setVisibility(View.GONE);
        setupTileButtons();

        // Remembers this unit as the last one opened in its category, keyed by the category id as
        // a string.
        NetworkHelper.saveLongPreference(this.getApplicationContext(), currentCategory.getId().toString(), currentUnit.id);

        LiveSession.instance = null;

        // The quiz button is labelled one past the dialog count, for example 4 for three dialogs.
        quizInfoButton.setText(String.valueOf(this.dialogCount + 1));

        quizButtonBinder.update();
        Unit unit = unitItem.owner;
        boolean show_level = true;
        // For units that provide subtitles, the media file (the video when noAudio is set,
        // otherwise the audio) must exist either plain or with the encrypted suffix; if neither
        // exists or there is no subtitle file, no tile is animated and the unit is sent to
        // redownload.
        if (unitItem instanceof UnitNode.SubtitleProvider) {
            SubtitleFile file = ((UnitNode.SubtitleProvider) unitItem).getSubtitleFile();
            if (file != null) {
                MediaUris mediaUris = file.media;
                Uri mediaUri = mediaUris.noAudio ? mediaUris.videoUri : mediaUris.audioUri;
                File mediaFile = new File(mediaUri.getPath());
                if (!mediaFile.exists() && !new File(mediaFile.getPath() + CipherFactory.ENCRYPTED_SUFFIX).exists()) {
                    //all data removed - return to catalog
                    show_level = false;
                    redownloadUnit("catalog");
                }
            } else {
                //all data removed - return to catalog
                show_level = false;
                redownloadUnit("catalog");
            }
        }
        //see if we need to animate and what quiz
        if (show_level) {
            View viewToAnimate = null;
            // A complete unit with no stored final session shakes the quiz button; otherwise the
            // tile one past the attempt count shakes, so tile "3" after two attempts. Nothing
            // shakes when the flow config disables animation.
            if (TrainerApplication.getNetworkClient().isComplete(unit)) {
                //final quiz
                Object finalQuiz = TrainerApplication.getNetworkClient().findSession(unit);
                if (finalQuiz == null) {
                    //need to play final quiz
                    viewToAnimate = findViewById(ViewIds.quiz_info);
                }
            } else {
                //need to play last quiz from level
                int level = TrainerApplication.getNetworkClient().countAttempts(unit);
                viewToAnimate = tilesLayout.findViewWithTag(String.valueOf(level+1));
            }
            if (viewToAnimate!=null && flowConfig.isAnimationEnabled()) {
                viewToAnimate.startAnimation(AnimationUtils.loadAnimation(this, Anim.shake_horizontal));
            }
        }
        // The DOUBLE_DIALOG extra is consumed here, so later reads of the same intent see false.
        if (getIntent().getBooleanExtra("DOUBLE_DIALOG", false)) {
            getIntent().removeExtra("DOUBLE_DIALOG");
        }
    }

    protected void startMenu() {
        Logger.info("SP_ST SpUnitMenuMaterialUiActivity", "Starting unit menu");
        SessionStore sessionData = TrainerApplication.getNetworkClient();
        Unit unit;

        // unitItem may already be set from getUnit in onCreate; otherwise it is fetched by the id
        // stored there.
        if (unitItem == null) {
            unitItem = UnitProvider.getInstance().getUnitData(currentUnitId);
        }

        if (unitItem != null) {
            unit = unitItem.owner;
            unitIdText = String.valueOf(unit.id);
            // The attempt count is capped at dialogCount for lesson units, so 5 attempts with 3
            // dialogs leaves 3; for other units dialogCount keeps its previous value, 0 at first.
            unlockedLevel = sessionData.countAttempts(unit);

            if (unitItem instanceof LessonUnit) {
                dialogCount = SqliteScoresRepository.dialogCount((LessonUnit) unitItem);
                if (dialogCount < unlockedLevel) {
                    unlockedLevel = dialogCount;
                }
            }
        }
    }

    protected void setupTileClick(int tileIndex, View tile) {
        // Only lesson units get click listeners; for other units the tiles have none.
        if (!(unitItem instanceof LessonUnit)) {
            return;
        }
        LessonUnit lessonUnit = (LessonUnit) unitItem;
        tile.setOnClickListener(new MaterialUnitTileClickListener(this, tileIndex, lessonUnit));
    }

    @Override
    public void onFinished(long id) {
        // onFinished does not rebuild the menu itself; onResume recomputes these flags from the
        // unit and builds the tiles when it finds the unit downloaded.
        this.isDownloaded = true;
        this.isDownloading = false;
        this.needsDownload = false;
    }

    @Override
    public void onProgress(long id, int percent) {
        // Progress only moves forward: a report of 35 after 40 leaves 40.
        if(this.downloadProgress < percent) {
            this.downloadProgress = percent;
        }
        if(this.downloadThread == null) {
            this.downloadThread = new Thread(this.downloadRunnable);
        }
        if(!this.downloadThread.isAlive()) {
            this.downloadThread.run();
        }
    }

    @Override
    public void onError(long id, Exception ex) {
        this.isDownloaded = false;
        this.isDownloading = false;
        this.needsDownload = true;

        // The dialog offers a single OK button; if showing it throws, the flow engine performs
        // back navigation instead.
        MessageDialog md = MessageDialog.getInstance(this);
        md.setFirstButton(new InfoClickListener(this));
        md.setFirstButtonText(getString(StringResources.ok));
        md.setTitleText(getString(StringResources.unit_download_error_message));
        try {
            md.show();
        } catch (Exception e) {
            FlowEngine.getInstance().handleBackNavigation(this);
        }
    }

    @Override
    public void onBackClicked(View view) {
        // unitItem must be non-null here, since its owner's name is logged.
        TrainerApplication.getAnalyticsTracker().logLearn(Event.NavigationClickBackLesson, unitItem.owner.name, null);
        super.onBackClicked(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFlowListener(this.quizIntroExtrasListener);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        unitItem = getUnit();
        // Falls back to the id from getUnitId when no unit node is available, so startMenu can
        // look the node up by id.
        currentUnitId = unitItem != null ? unitItem.owner.id : getUnitId();
        if (intent != null && intent.getExtras() != null) {
            categoryType =  intent.getExtras().getString("com.velbetec.speechtrainer.sp.KEY_CATEGORY_TYPE");
        }
        // Download callbacks are only registered when online (in onResume); offline the user sees a
        // connectivity error.
        if(!NetworkHelper.isNetworkConnected(this.getApplicationContext())) {
            NetworkHelper.showNoConnectivityError(this);
        }
        // Views must be bound before loadMenuUnit, which uses previewImage and
        // quizInfoButton.
        this.bindViews();

        loadMenuUnit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isLoading = false;
        // Removes this activity as a download listener when the downloader exists, pairing with
        // the registration in onResume.
        if(TrainerApplication.getDownloader() != null) {
            DownloaderService.removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for download callbacks only when online, so offline no progress, completion or
        // error reaches this screen.
        if(NetworkHelper.isNetworkConnected(this.getApplicationContext())) {
            DownloaderService.addListener(this);
        }
        // Recomputed on every resume, so a download that finished while the screen was paused is
        // picked up here.
        this.isDownloaded = this.currentUnit.isDownloaded();
        this.isDownloading = DownloaderService.isQueued(this.currentUnit.id);
        this.needsDownload = !this.isDownloaded && !this.isDownloading;
        this.unitNameView.setText(this.currentUnit.name);
        Bitmap bmp = null;
        // Clears the previous preview before Picasso loads the new one.
        previewImage.setImageBitmap(bmp);

        // Not downloaded and not queued: the thumbnail is shown through
        // BlackAndWhiteTransformation.
        if (this.needsDownload){
            this.isLoading = true;
            RequestCreator hvPicasso = Picasso.get().load(this.currentUnit.thumbnailUrl);
            hvPicasso.transform(new BlackAndWhiteTransformation(this));
            hvPicasso.placeholder(DrawableResourceIds.unit_missing_image);
            hvPicasso.into(previewImage);
        } else if (this.isDownloaded){
            String url = this.currentUnit.thumbnailUrl;
            RequestCreator hvPicasso = Picasso.get().load(url);
            hvPicasso.placeholder(DrawableResourceIds.unit_missing_image);
            hvPicasso.into(previewImage);
            this.downloadProgressText.setVisibility(View.GONE);
            refreshMenu();
        } else if (this.isDownloading){
            this.isLoading = true;
            this.shownProgress = DownloaderService.getProgress(this.currentUnitId);
            // drop the cached image so it is loaded again
            String url = this.currentUnit.thumbnailUrl;
            Picasso.get().invalidate(url);
            RequestCreator hvPicasso = Picasso.get().load(url);
            hvPicasso.transform(new BlackAndWhiteTransformationCopy(this));
            hvPicasso.placeholder(DrawableResourceIds.unit_missing_image);
            hvPicasso.into(previewImage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only a unit found downloaded in loadMenuUnit computes its levels here, before onResume
        // calls refreshMenu; otherwise the tiles and quiz button are hidden.
        if(this.isDownloaded) {
            startMenu();
        } else {
            tilesLayout.setVisibility(View.INVISIBLE);
            quizInfoButton.setVisibility(View.INVISIBLE);
        }
    }
}
