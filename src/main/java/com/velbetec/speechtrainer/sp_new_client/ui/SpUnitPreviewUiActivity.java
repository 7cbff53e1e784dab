/*
 * Plays a unit's media as a listening preview with subtitles, titled by the category name and the
 * unit's position. A new player is built on every resume and released on every pause. Playback
 * starts only when the window gains focus and nothing is already playing. createPlayback fills
 * subtitleFile, which playUnit needs, so playUnit can run only after onResume has built the
 * player. A flow navigation listener is registered in onResume and removed in onPause, where any
 * queued stopRunnable is also removed.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.logging.Logger;
import com.velbetec.encrypt.CipherFactory;
import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.player.AudioPlayer;
import com.velbetec.speechtrainer.player.Playback;
import com.velbetec.speechtrainer.player.VideoPlayer;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.unit.SubtitleFile;
import com.velbetec.speechtrainer.unit.UnitNode.SubtitleProvider;
import flow.engine.ads.FlowEngine;

import java.io.File;
import java.util.Locale;

public class SpUnitPreviewUiActivity extends SpExerciseActivityBase {
    public static final int requestCode;
    ProgressBar progressBar = null;
    String unitTitle;
    protected TextView sentenceText;
    int attempt;
    protected Handler handler;
    private final Runnable stopRunnable;
    protected Playback player;
    SubtitleFile subtitleFile;
    private UnitPreviewNavigationListener navigationListener;

    static {
        // Assigned once in the static initializer from the shared counter in SpUiActivityBase.
        requestCode = SpUiActivityBase.nextRequestCode();
    }

    public SpUnitPreviewUiActivity() {
        super();
        this.attempt = 0;
        // Created once per instance, so onPause removes the same runnable that may have been
        // posted to the handler.
        this.stopRunnable = new UnitPreviewStopRunnable(this);
    }

    @Override 
    protected String getScreenName() {
        // Display name plus the unit's one-based position. For example, index 2 in a category
        // shown as Travel gives "Travel 3 Listen". Locale.US keeps the number in ASCII digits.
        return String.format(Locale.US, "%s %d Listen", this.getCategory().getDisplayName(), (this.getCategory().indexOfUnit(this.getUnit().owner) + 1));
    }

    @Override 
    protected int getLayoutResId() {
        return LayoutRes.unit_preview_layout;
    }

    @Override 
    protected String getLogTag() {
        return "SP_ST SpSpeakUiActivity";
    }

    @Override 
    protected int getResultRequestCode() {
        return SpUnitPreviewUiActivity.requestCode;
    }

    protected Playback createPlayback() {
        this.subtitleFile = ((SubtitleProvider)this.getUnit()).getSubtitleFile();
        Playback playback;
        // Video-only media plays in the VideoView; otherwise an AudioPlayer is given the same
        // view.
        if(this.subtitleFile.media.noAudio) {
            VideoView videoView = (VideoView)this.findViewById(ViewIds.video_view);
            playback = new VideoPlayer(videoView);
        }
        else {
            playback = new AudioPlayer(this.findViewById(ViewIds.video_view));
        }

        // The sentence view is hidden when the subtitle file has no sentences.
        if(this.subtitleFile.sentences.length == 0) {
            this.sentenceText.setVisibility(View.INVISIBLE);
        }

        return playback;
    }

    protected Runnable createHideTextRunnable() {
        return new UnitPreviewHideTextRunnable(this);
    }

    protected boolean isPlayingAudio() {
        return this.player == null || !this.player.isPlaying() ? false : true;
    }

    protected void playUnit() {
        // Returns when createPlayback has not run yet, because subtitleFile is null until then.
        if(this.subtitleFile == null) {
            return;
        }

        if(this.sentenceText != null) {
            this.sentenceText.setVisibility(View.VISIBLE);
        }

        // Each call that gets this far takes the next attempt number, which is fixed in
        // currAttempt for this call's prepared listener.
        ++this.attempt;
        int currAttempt = this.attempt;
        Runnable hideRunnable = this.createHideTextRunnable();
        UnitPreviewMediaPreparedListener preparedListener = new UnitPreviewMediaPreparedListener(this, currAttempt);
        // Video-only media passes the video URI plus two more URIs. Otherwise the audio URI and
        // its fallback are passed.
        MediaUris audioUris = this.subtitleFile.media.noAudio ? MediaUris.fromVideoUris(this.subtitleFile.media.videoUri, this.subtitleFile.media.secondaryUri, this.subtitleFile.media.tertiaryUri) : MediaUris.fromAudioUris(this.subtitleFile.media.audioUri, this.subtitleFile.media.fallbackUri);
        File mediaFile = new File((this.subtitleFile.media.noAudio ? this.subtitleFile.media.videoUri : this.subtitleFile.media.audioUri).getPath());
        // When the local media file is missing, plain or encrypted, a message is shown and nothing is played.
        if(!mediaFile.exists() && !new File(mediaFile.getPath() + CipherFactory.ENCRYPTED_SUFFIX).exists()) {
            this.redownloadUnit("catalog");
        }
        else {
            // The prepared listener reaches the player through a delegate, and the third play
            // argument is null.
            UnitPreviewPreparedDelegateListener delegateListener = new UnitPreviewPreparedDelegateListener(this, preparedListener);
            this.player.play(audioUris, hideRunnable, null, delegateListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate, so onPause can call removeCallbacks on it.
        this.handler = new Handler();
        this.sentenceText = (TextView)this.findViewById(ViewIds.server_sentence);
        this.progressBar = (ProgressBar)this.findViewById(ViewIds.progress_bar);
        this.unitTitle = this.getUnit().owner.name;
        this.findViewById(ViewIds.next).setOnClickListener(new UnitPreviewStartActivityClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes any queued stopRunnable so it does not fire once the screen is paused.
        this.handler.removeCallbacks(this.stopRunnable);
        if(this.navigationListener != null) {
            FlowEngine.getInstance().removeListener(this.navigationListener);
            this.navigationListener = null;
        }
        // Stopping, releasing and setting the field to null makes isPlayingAudio false until
        // onResume builds a new player.
        if(this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }

    }

    @Override 
    protected void onResume() {
        super.onResume();
        Logger.info("SP_ST SpSpeakUiActivity", "Listen started with unit ID: " + this.getUnit().owner.id);
        this.sentenceText.setText("");
        this.progressBar.setMax(1);
        // The caption is cleared and the bar shows 0 out of 1 before the new player is built.
        this.progressBar.setProgress(0);

        // A new player is needed on every resume, because onPause released the previous one.
        this.player = this.createPlayback();
        String thumbnailPath = this.getUnit().owner.thumbnailFileName;
        Uri imageUri;
        if(thumbnailPath != null) {
            // For example, "/a/Metadata/t.png" with owner id 42 becomes "/a/42/t.png" and then
            // "/a/42/snapshot.jpg". The image is set only if that file exists, and a path whose
            // only slash is at index 0, or that has no slash, gets no image.
            if(thumbnailPath.contains("Metadata")) {
                String resolvedPath = thumbnailPath.replace("Metadata", String.valueOf(this.getUnit().owner.id));
                int lastSlash = resolvedPath.lastIndexOf("/");
                if(lastSlash > 0) {
                    String imagePath = resolvedPath.substring(0, lastSlash);
                    imagePath += "/snapshot.jpg";
                    File thumbnailFile = new File(imagePath);
                    if(thumbnailFile.exists()) {
                        imageUri = Uri.fromFile(thumbnailFile);
                        this.player.setImage(imageUri);
                    }
                }
            }
            else {
                imageUri = Uri.fromFile(new File(this.getUnit().owner.thumbnailFileName));
                this.player.setImage(imageUri);
            }
        }

        // Pronunciation units get no Next button. INVISIBLE keeps the button's space in the
        // layout.
        if(this.getUnit().owner.type.equals("Pronounciation")) {
            this.findViewById(ViewIds.next).setVisibility(View.INVISIBLE);
        }

        // Kept in a field so onPause can remove this exact instance.
        this.navigationListener = new UnitPreviewNavigationListener(this);
        FlowEngine.getInstance().addListener(this.navigationListener);
    }

    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus starts playback unless the player is already playing. Losing focus does
        // nothing here.
        if(hasFocus) {
            if(!this.isPlayingAudio()) {
                this.playUnit();
            }
        }
    }
}
