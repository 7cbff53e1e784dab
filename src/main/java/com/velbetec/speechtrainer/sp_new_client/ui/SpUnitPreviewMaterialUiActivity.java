/*
 * Shows a preview screen for one unit. onCreate reads the unit and category ids from the intent
 * and fetches the remote thumbnail when the unit is not downloaded; when it is downloaded, it
 * switches the views to playback and plays the media with subtitles. Download state is kept in the
 * downloaded, downloading and failed flags. These are set from the unit and the download queue,
 * updated by the download callbacks, and read in onResume to pick which Picasso transform, if any,
 * draws the preview image. The download listener and the flow listener are added on the way in and
 * removed in onPause, which also stops and releases the player.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.dialog.MessageDialog;
import app.logging.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.encrypt.CipherFactory;
import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.listeners.DownloadCallback;
import com.velbetec.speechtrainer.player.AudioPlayer;
import com.velbetec.speechtrainer.player.Playback;
import com.velbetec.speechtrainer.player.VideoPlayer;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.SubtitleFile;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unit.UnitNode.SubtitleProvider;
import flow.engine.ads.FlowEngine;

import java.io.File;

public class SpUnitPreviewMaterialUiActivity extends SpExerciseActivityBase implements DownloadCallback
{
    /**
     * Taken once, when the class is initialized, from the shared counter in SpUiActivityBase, and
     * returned by getResultRequestCode.
     */
    public static final int requestCode = SpUiActivityBase.nextRequestCode();
    private long downloadUnitId;
    /**
     * True when the unit is neither downloaded nor queued. onError sets it and onFinished clears
     * it; while it holds, onResume draws the thumbnail through PreviewGrayscaleTransform.
     */
    private boolean failed;
    private UnitPreviewNextListener nextListener;
    private VideoView videoView;
    private TextView titleText;
    private ImageView subtitlesBackground;
    ImageView previewImage;
    CustomTextView downloadProgressText;
    boolean downloaded;
    boolean downloading;
    private com.squareup.picasso.Target picassoTarget;
    ProgressBar progressBar = null;
    String unitTitle;
    protected TextView sentenceText;
    /**
     * Incremented by each playUnit call that gets past the subtitle check; the new value goes to
     * that call's prepared listener.
     */
    int attempt = 0;
    protected Handler handler;
    private final Runnable playerReleaseRunnable = new PlayerReleaseRunnable(this);
    boolean downloadProgressShown = false;
    Thread downloadThread;
    /**
     * Highest progress value reported so far by onProgress. It never decreases.
     */
    int downloadedProgress = 0;
    int progressValue = 0;
    Handler uiHandler = new Handler();
    int pollDelayMillis = 60;
    boolean finished = false;
    Runnable downloadRunnable = new DownloadProgressRunnable(this);
    Bitmap grayscaleBitmap;
    Bitmap colorBitmap;
    Unit unit;
    Category category;
    protected Playback player;
    SubtitleFile subtitleFile;

    private void initViews() {
        this.videoView = (VideoView) findViewById(ViewIds.video_view);
        this.downloadProgressText = (CustomTextView) findViewById(ViewIds.unit_download_progress_text);
        this.titleText = (TextView) findViewById(ViewIds.title);
        this.subtitlesBackground = (ImageView) findViewById(ViewIds.speak_app_subtitles_bg);
        this.sentenceText = (TextView) findViewById(ViewIds.server_sentence);
        this.progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        this.previewImage = (ImageView) findViewById(ViewIds.video_preview);
    }

    /**
     * Switches the screen from the download preview to playback. It hides the thumbnail and the
     * progress text, shows the video and subtitle views, and resets the progress bar to 0 out of 1
     * before it builds the player.
     */
    final void startListen() {
        this.downloadProgressShown = false;
        Logger.info("SP_ST SpSpeakUiActivity", "Listen started with unit ID: " + this.getUnit().owner.id);
        this.previewImage.setVisibility(View.GONE);
        this.downloadProgressText.setVisibility(View.GONE);
        this.videoView.setVisibility(View.VISIBLE);
        this.subtitlesBackground.setVisibility(View.VISIBLE);
        this.sentenceText.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.sentenceText.setText("");
        this.progressBar.setMax(1);
        this.progressBar.setProgress(0);
        // The player must exist at this point, because the thumbnail branch below calls setImage
        // on it.
        this.player = this.createPlayback();
        String thumbnailPath = this.getUnit().owner.thumbnailFileName;

        Uri imageUri;
        if(thumbnailPath != null) {
            // Paths holding "Metadata" are rewritten to a snapshot next to the unit's own folder.
            // For example, "/a/Metadata/t.png" with owner id 42 becomes "/a/42/t.png", which is
            // cut at the last slash to give "/a/42/snapshot.jpg". That image is used only if the
            // file exists.
            if(thumbnailPath.contains("Metadata")) {
                String resolvedPath = thumbnailPath.replace("Metadata", String.valueOf(this.getUnit().owner.id));
                int lastSlash = resolvedPath.lastIndexOf("/");
                // If the only slash is at index 0, or there is no slash (-1), the player gets no
                // image.
                if(lastSlash > 0) {
                    String thumbnailFileName = resolvedPath.substring(0, lastSlash) + "/snapshot.jpg";
                    File unitThumbnailFile = new File(thumbnailFileName);
                    if(unitThumbnailFile.exists()) {
                        imageUri = Uri.fromFile(unitThumbnailFile);
                        this.player.setImage(imageUri);
                    }
                }
            }
            else {
                // Paths without the marker are used as they are, with no check that the file
                // exists.
                imageUri = Uri.fromFile(new File(this.getUnit().owner.thumbnailFileName));
                this.player.setImage(imageUri);
            }
        }

        // Pronunciation units get no Next button. INVISIBLE keeps the button's space in the
        // layout.
        if(this.getUnit().owner.type.equals("Pronounciation")) {
            this.findViewById(ViewIds.next).setVisibility(View.INVISIBLE);
        }

        // Playback is not started again if the player already reports that it is playing.
        if(!this.isPlayingAudio()) {
            this.playUnit();
        }

        // The field keeps this instance so that onPause can remove the same object from the flow
        // engine.
        this.nextListener = new UnitPreviewNextListener(this);
        FlowEngine.getInstance().addListener(this.nextListener);
    }

    @Override 
    protected String getScreenName() {
        return "Unit Preview";
    }

    @Override 
    protected int getLayoutResId() {
        return LayoutRes.unit_preview_material_layout;
    }

    @Override 
    protected String getLogTag() {
        return "SP_ST SpSpeakUiActivity";
    }

    @Override 
    protected int getResultRequestCode() {
        return SpUnitPreviewMaterialUiActivity.requestCode;
    }

    /**
     * Also caches subtitleFile, which playUnit needs; playUnit returns early while it is null.
     */
    protected Playback createPlayback() {
        this.subtitleFile = ((SubtitleProvider)this.getUnit()).getSubtitleFile();
        Playback playback = this.subtitleFile.media.noAudio ? new VideoPlayer(this.videoView) : new AudioPlayer(this.videoView);
        if(this.subtitleFile.sentences.length == 0) {
            this.sentenceText.setVisibility(View.INVISIBLE);
        }

        return playback;
    }

    protected Runnable createHideTextRunnable() {
        return new HideTextThenLaunchRunnable(this);
    }

    protected void loadPreviewUnit() {
        // Both ids come from intent extras, with -1 when an extra is absent.
        long unitId = this.getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);
        long categoryId = this.getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1);
        this.unit = UnitProvider.getInstance().getUnit(unitId);
        this.category = UnitProvider.getInstance().getCategory(categoryId);
        this.downloaded = this.unit.isDownloaded();
        this.downloading = DownloaderService.isQueued(this.unit.id);
        boolean downloadedOrQueued = this.downloaded || this.downloading;
        this.failed = !downloadedOrQueued;
        // The handler is created here, and onPause calls removeCallbacks on it.
        this.handler = new Handler();
        this.findViewById(ViewIds.next).setOnClickListener(new ListenLaunchClickListener(this));
        // A unit that is not downloaded gets only its remote thumbnail and no playback. A
        // downloaded unit goes straight to startListen, still inside onCreate.
        if(!this.downloaded) {
            this.picassoTarget = new SpeakBitmapCallback(this);
            com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.get().load(this.unit.thumbnailUrl);
            // NO_CACHE skips the memory cache lookup, so the thumbnail is loaded again instead of
            // being served from memory.
            requestCreator.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE);
            requestCreator.into(this.picassoTarget);
            // Picasso holds a Target only weakly, so the field and this view tag keep the callback
            // reachable until the load ends.
            this.previewImage.setTag(this.picassoTarget);
        }
        else {
            if(!this.downloaded) {
                return;
            }

            this.startListen();
        }
    }

    protected boolean isPlayingAudio() {
        // False when there is no player yet, or after onPause has released it and set the field to
        // null.
        return this.player == null || !this.player.isPlaying() ? false : true;
    }

    protected void playUnit() {
        if(this.subtitleFile == null) {
            return;
        }

        if(this.sentenceText != null) {
            this.sentenceText.setVisibility(View.VISIBLE);
        }

        // currAttempt keeps this call's number for its listener, even if playUnit runs again
        // before preparation ends.
        ++this.attempt;
        int currAttempt = this.attempt;
        Runnable hideRunnable = this.createHideTextRunnable();
        PreviewPreparedListener preparedListener = new PreviewPreparedListener(this, currAttempt);
        // Video-only media passes the video URI plus two more URIs. Otherwise the audio URI and
        // its fallback are passed.
        MediaUris audioUris = this.subtitleFile.media.noAudio ? MediaUris.fromVideoUris(this.subtitleFile.media.videoUri, this.subtitleFile.media.secondaryUri, this.subtitleFile.media.tertiaryUri) : MediaUris.fromAudioUris(this.subtitleFile.media.audioUri, this.subtitleFile.media.fallbackUri);

        // Only the primary URI's path is checked: the video URI when noAudio is set, the audio URI
        // otherwise.
        File mediaFile = new File((this.subtitleFile.media.noAudio ? this.subtitleFile.media.videoUri : this.subtitleFile.media.audioUri).getPath());
        // When the local media file is missing, plain or encrypted, a message is shown and nothing is played.
        if(!mediaFile.exists() && !new File(mediaFile.getPath() + CipherFactory.ENCRYPTED_SUFFIX).exists()) {
            this.redownloadUnit("catalog");
        }
        else {
            // The third argument is null, and the prepared listener reaches the player only
            // through a wrapper.
            this.player.play(audioUris, hideRunnable, null, new PreparedListenerWrapper(this, preparedListener));
        }
    }

    @Override
    public void onFinished(long downloadID) {
        // The download id is ignored, so any finished download reported to this listener marks the
        // unit as downloaded.
        this.downloaded = true;
        this.downloading = false;
        this.failed = false;
    }

    @Override
    public void onProgress(long downloadID, int downloadProgress) {
        // Keeps the highest value seen. For example, reports of 30 then 20 leave 30.
        if(this.downloadedProgress < downloadProgress) {
            this.downloadedProgress = downloadProgress;
        }

        if(this.downloadThread == null) {
            this.downloadThread = new Thread(this.downloadRunnable);
        }

        if(!this.downloadThread.isAlive()) {
            this.downloadThread.run();
        }
    }

    @Override 
    public void onError(long numError, Exception ex) {
        this.downloaded = false;
        this.downloading = false;
        this.failed = true;

        MessageDialog messageDialog = MessageDialog.getInstance(this);
        messageDialog.setFirstButton(new ShareClickListener(this));
        messageDialog.setTitle(StringResources.unit_download_error_message);
        try {
            messageDialog.show();
        }
        catch(Exception e) {
            // If showing the dialog throws, the flow engine handles back navigation from this
            // screen instead.
            FlowEngine.getInstance().handleBackNavigation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Download callbacks are registered in onResume; offline, an error is shown and the
        // screen still loads.
        if(!NetworkHelper.isNetworkConnected(this.getApplicationContext())) {
            NetworkHelper.showNoConnectivityError(this);
        }

        this.initViews();
        // Must run after initViews, because startListen and the Picasso tag use the views found
        // there. unitTitle on the next line reads the unit that this call sets.
        this.loadPreviewUnit();
        this.unitTitle = this.unit.name;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here; onResume sets it again for the failed and downloading states.
        this.downloadProgressShown = false;
        // The listeners are removed here and registered again in onResume.
        DownloaderService.removeListener(this);
        if(this.nextListener != null) {
            FlowEngine.getInstance().removeListener(this.nextListener);
            this.nextListener = null;
        }

        this.handler.removeCallbacks(this.playerReleaseRunnable);
        // Setting the field to null after release makes isPlayingAudio return false.
        if(this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeListener in onPause, so download callbacks come in only while the
        // screen is resumed.
        DownloaderService.addListener(this);
        this.titleText.setText(this.unit.name);
        // Clears the earlier image so the placeholder shows while the new request loads.
        this.previewImage.setImageBitmap(null);
        com.squareup.picasso.RequestCreator requestCreator;
        // failed is tested first, then downloaded, then downloading, so a failed unit always gets
        // the first grayscale transform.
        if(this.failed) {
            this.downloadProgressShown = true;
            requestCreator = com.squareup.picasso.Picasso.get().load(this.unit.thumbnailUrl);
            com.squareup.picasso.Transformation grayscaleTransform = new PreviewGrayscaleTransform(this);
            requestCreator.transform(grayscaleTransform);
        }
        else if(this.downloaded) {
            requestCreator = com.squareup.picasso.Picasso.get().load(this.unit.thumbnailUrl);
        }
        else if(this.downloading) {
            this.downloadProgressShown = true;
            this.progressValue = DownloaderService.getProgress(this.downloadUnitId);
            requestCreator = com.squareup.picasso.Picasso.get().load(this.unit.thumbnailUrl);
            com.squareup.picasso.Transformation grayscaleTransformAlt = new PreviewGrayscaleTransformAlt(this);
            requestCreator.transform(grayscaleTransformAlt);
        }
        else {
            return;
        }

        // Shared by all three branches: the missing-image drawable shows until the load completes,
        // and the memory cache lookup is skipped.
        requestCreator.placeholder(DrawableResourceIds.unit_missing_image);
        requestCreator.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE);
        requestCreator.into(this.previewImage);
    }
}
