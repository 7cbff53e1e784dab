/*
 * Runs one speaking dialog of a lesson unit. The intent extras give the branch, the dialog number
 * and whether the single- or double-sentence layout is used. Each resume draws the progress
 * squares, starts audio input, picks the device-side root for the branch, builds the player and a
 * SessionUnitFactory recognizer, publishes a LiveSession and starts speaking. The recognizer calls
 * back through playMedia, showScore, showUserOptions and similar methods, each of which posts a
 * task to the UI thread. onPause hands the recognizer to a UnitSpeakThread, stops audio input and
 * removes the pending countdown. finishFlow either restarts the speaking UI or returns to the unit
 * menu.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.dialog.DialogScreen;
import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.dialog.SpeakingDialogFlowManager;
import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.dialog.VideoEventListener;
import com.velbetec.speechtrainer.mrcp.ErrorResult;
import com.velbetec.speechtrainer.player.AudioPlayer;
import com.velbetec.speechtrainer.player.Playback;
import com.velbetec.speechtrainer.player.VideoPlayer;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.dialog.SessionUnitFactory;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.MultiDeviceNode;
import com.velbetec.speechtrainer.unit.Subtitle;

import app.tracking.event.Event;
import app.logging.Logger;

import java.io.File;
import java.util.Locale;

public class SpUnitDialogUiActivity extends SpDialogFlowUiBase {

    /**
     * Taken from the base class counter when the class is initialized. It is also returned by
     * getResultRequestCode, so results carrying this code stop being forwarded here.
     */
    public static final int resultCode = nextRequestCode();
	
	/**
	 * With multiple roots it is one-based: onResume uses roots[branchIndex - 1], so branch 2
	 * selects roots[1]. It defaults to 0 when the extra is absent.
	 */
	int branchIndex;
    private int dialogNumber;
	String unitIdString;	
	int sentenceCounter = 0;
	boolean recording = false;
	boolean doubleDialog = false;

	/**
	 * Stays -1 when the intent carries no extras, and the base onCreate then sets no content view.
	 */
	private int layoutId = -1;
	private SpeakingDialogFlowManager currentRecognizer = null;
	Playback player = null;
	TextView serverSentence = null;
	ImageView speakAnimation = null;
	ImageView sentenceScore = null;
	ImageView notRecognizedIcon = null;
	ImageView retryIcon = null;
	ImageView skipIcon = null;
	TextView retryText = null;
	TextView skipText = null;
	/**
	 * currentOutcome reports SKIPPED while this is true and RETRY otherwise.
	 */
	public boolean skipped = false;
	ProgressBar progressBar = null;
	View userSentenceContainer = null;
	View subtitlesBackground = null;
    private LinearLayout progressSquaresContainer = null;
	TextView userSentenceViews[] = null;
	final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
	int countdownSeconds = 5;
    boolean readyForNext=true;
    UiCompletionListener currentOption=null;
	/**
	 * The only handler that delayedRunnable is removed from, which onPause does to cancel a
	 * pending countdown.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	final Runnable delayedRunnable = new UnitCountdownRunnable(this);

	@Override
	protected boolean shouldLogScreenView() {
		return true;
	}
	@Override
	protected String getScreenName() {
		String categoryName = getCategory().getDisplayName();
		// The position is one-based. With the unit at index 0 and branchIndex 2, the name reads
		// "<category> 1 Dialog 2".
		int unitOrdinal = getCategory().indexOfUnit(getUnit().owner) + 1;
		String screenName = String.format(Locale.US, "%s %d Dialog %d", categoryName, unitOrdinal, branchIndex);
		return screenName;
	}


	@Override
	protected int getLayoutResId() {
		return layoutId;
	}

	@Override
	protected String getLogTag() {
		return "SP_ST SpUnitMenuUiActivity";
	}

	@Override
	protected int getResultRequestCode() {
		return resultCode;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set the layout chosen in handleExtras, so these lookups
        // resolve against that layout.
        serverSentence = (TextView)findViewById(ViewIds.server_sentence);
        userSentenceContainer=findViewById(ViewIds.user_sentence_container);
        subtitlesBackground = findViewById(ViewIds.speak_app_subtitles_bg);
        speakAnimation = (ImageView)findViewById(ViewIds.speak_animation);
        sentenceScore = (ImageView)findViewById(ViewIds.dialog_sentence_score);
        notRecognizedIcon = (ImageView)findViewById(ViewIds.dialog_not_recognized);
        retryIcon = (ImageView)findViewById(ViewIds.dialog_retry);
        skipIcon = (ImageView)findViewById(ViewIds.dialog_skip);
        retryText = (TextView)findViewById(ViewIds.dialog_retry_text);
        skipText = (TextView)findViewById(ViewIds.dialog_skip_text);
        progressBar = (ProgressBar)findViewById(ViewIds.progress_bar);
        progressSquaresContainer = (LinearLayout)findViewById(ViewIds.progress_squares_container);
	}

    @Override
	protected void handleExtras(Bundle extras) {
		branchIndex = extras.getInt(getFlowConfig().branch_extrasKey(),0);
        dialogNumber = extras.getInt("dialog_number",0);
		doubleDialog  = extras.getBoolean("DOUBLE_DIALOG",false);
		// Chosen here because the base onCreate calls handleExtras before getLayoutResId.
		layoutId = doubleDialog ? LayoutRes.unit_dialog_double_sentence_layout : LayoutRes.unit_dialog_single_sentence_layout;
	}

	protected SpeakingDialogFlowManager createRecognizer() {
        int branch;
        // Requires the unit to be a LessonUnit. Intro units always use branch 0, whatever
        // branchIndex holds.
        if (((LessonUnit)getUnit()).isIntro()) {
            branch = 0;
        } else {
            branch = branchIndex;
        }
		return new SessionUnitFactory(this,getUnit().owner.id, branch);
	}

    protected void drawProgressSquares() {

        if (getUnit() instanceof LessonUnit) {
            int dialogcount = SqliteScoresRepository.dialogCount((LessonUnit) getUnit());
            // Cleared first because this runs on every resume. Without it, the squares would pile
            // up.
            progressSquaresContainer.removeAllViews();

            for (int i=0; i<dialogcount; i++) {
                ImageView progressView = new ImageView(this);
                int progressResId;
                // Squares below dialogNumber show as done. With 4 dialogs and dialogNumber 2, two
                // are done and two undone.
                if (i < dialogNumber) {
                    progressResId = DrawableResourceIds.progress_done;
                } else {
                    progressResId = DrawableResourceIds.progress_undone;
                }
                progressView.setImageResource(progressResId);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(10,0,10,0);
                progressView.setLayoutParams(layoutParams);
                // Squares are added on every resume after the container has been cleared.
                progressSquaresContainer.addView(progressView);
            }
        }
    }


	protected void startSpeaking() {
		resetSentenceViews();
		
		// A null recognizer, as after onPause, skips both the analytics event and the start.
		if (currentRecognizer!=null) {
			TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionStarted, unitIdString, null);
			currentRecognizer.start();
		}
	}	
	
	@Override
	public void showNotRecognizedOptions(final UiCompletionListener currentOption) {
		// Stored so the posted runnable and later callbacks share the same listener.
		this.currentOption = currentOption;
		runOnUiThread(new UnitDialogShowRunnable(this, currentOption));
	}	
	
	@Override
	public void postToUi(Runnable runnable) {
		runOnUiThread(runnable);
	}

    @Override
    public void finishFlow(boolean status) {
        UnitFlowConfig activity = getFlowConfig();
        // false switches the UI to speaking; true returns to the unit menu with the flow config's
        // result code.
        if (!status) {
            runOnUiThread(new UnitSpeakStartRunnable(this, activity));
        } else {
            setResult(activity.stayOnUnitMenuResultCode());
            finish();
        }
    }


	@Override
	public void onBackClicked(View v) {
		TrainerApplication.getAnalyticsTracker().logLearn(Event.NavigationClickBackLesson, unitIdString, null);
		super.onBackClicked(v);
	}


	@Override
	protected void onResume() {
		super.onResume();

        drawProgressSquares();

		TrainerApplication.startAudioInput();

		// The double layout fills two user sentence views and the single layout fills one. The
		// array must exist before startSpeaking resets it.
		if (doubleDialog) {
			userSentenceViews = new TextView[]{(TextView) findViewById(ViewIds.user_sentence_1), (TextView) findViewById(ViewIds.user_sentence_2)};
			
		}else {
			userSentenceViews = new TextView[]{(TextView) findViewById(ViewIds.user_sentence_1)};
		}

		MultiDeviceNode unit = (MultiDeviceNode)getUnit();

        unitIdString = String.valueOf(unit.owner.id);

        DialogNodeDeviceSide root;
        // Must choose the same root as createVideoPlayer, so the image URI and the player type
        // come from one branch.
        if (unit.hasMultipleRoots()) {
            root = unit.deviceTree.roots[branchIndex - 1];
        }
        else {
            root = unit.deviceTree.roots[0];
        }

        Uri uri = resolveAudioUri(unit, root);

        Logger.info("SP_ST SpUnitMenuUiActivity","Speak started with unit ID:" + getUnit().owner.id);
        player = createVideoPlayer(unit);
        player.setImage(uri);

        // These static fields publish the current session and root for code outside this activity.
        // They are replaced on each resume.
        LiveSession.instance=new LiveSession((LessonUnit) getUnit());
        LiveSession.unitCatalog=root;

        // A fresh recognizer is built on every resume, because onPause gives the previous one
        // away.
        currentRecognizer=createRecognizer();

         startSpeaking();
 	}

    protected Playback createVideoPlayer(MultiDeviceNode unit) {

        VideoView videoView = (VideoView)findViewById(ViewIds.video_view);
        int branch;
        if (unit.hasMultipleRoots()) {
            branch = branchIndex;
        } else {
            branch = 0;
        }
        // Branch 0 maps to roots[0] and branch 3 to roots[2], which agrees with onResume for any
        // branchIndex of 1 or more.
        DialogNodeDeviceSide deviceTree = unit.deviceTree.roots[branch != 0 ? branch - 1 : 0];
        // Roots whose media has no audio play through VideoPlayer. All others use AudioPlayer on
        // the same VideoView.
        if (deviceTree.media.noAudio) {
            return new VideoPlayer(videoView);
        }

        return new AudioPlayer(videoView);
    }

    @Override
    public DialogScreen.StepOutcome onFailedRecognition(ErrorResult result) {
        return null;
    }

    @Override
	protected void onPause() {
		super.onPause();

		// The field is cleared before the handoff, so startSpeaking and later callbacks no longer
		// reach this recognizer, which continues on the UnitSpeakThread.
		SpeakingDialogFlowManager recognizer = currentRecognizer;
		currentRecognizer=null;
		if (recognizer != null) {
			new UnitSpeakThread(this,recognizer).start();    		
		}

		TrainerApplication.stopAudioInput();
		
		// Resets the bar to empty so the next resume starts from zero.
		progressBar.setMax(1);
		progressBar.setProgress(0);

        mainHandler.removeCallbacks(delayedRunnable);
	}

	/**
	 * Needs the views found in onCreate and the userSentenceViews array built in onResume. It is
	 * called from startSpeaking only after both steps.
	 */
	final void resetSentenceViews() {
		serverSentence.setText("");
		subtitlesBackground.setSelected(false);
		for (TextView textView : userSentenceViews) {
    		textView.setText("");
		}
		userSentenceContainer.setVisibility(View.INVISIBLE);
		speakAnimation.getDrawable().setLevel(1);		
	}
	
	@Override
	public void onRecordingFinished() {
		// Clears the flag set in onRecordingStarted, the same moment LevelMeterThread is started.
		recording = false;
		if (player!=null) {
			TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionFinishedRecording, unitIdString, null);
            player.pause();
		}
	}

	
	@Override
	public void showUserOptions(DialogNodeUserSide[] messages, UiCompletionListener currentOption) {
        Logger.debug("SP_ST SpUnitMenuUiActivity", "showUserOptions");
		runOnUiThread(new ShowOptionsTask(this, messages, currentOption));
	}
	
	@Override
	public void clearUserOptions(UiCompletionListener currentOption) {
        Logger.debug("SP_ST SpUnitMenuUiActivity", "clearUserOptions");
		runOnUiThread(new UnitEndTask(this, currentOption));
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is nulled after release, so a second destroy path cannot release it again.
        if (player != null) {
            player.release();
            player=null;
        }
    }
	
	@Override
	public void onRecordingStarted() {
		recording = true;
		new LevelMeterThread(this).start();
	}

	@Override
	public void playMedia(MediaUris mediaUris,Subtitle[] subtitleLines, int sentences_left, int sentences_total,VideoEventListener videoEventListener, UiCompletionListener currentOption) {
		// Incremented on the caller's thread before posting, so each task receives its own count,
		// starting at 1.
		sentenceCounter++;		
	    runOnUiThread(new UnitDialogTask(this, sentences_total,sentences_left, videoEventListener,sentenceCounter,mediaUris, subtitleLines, currentOption));
	}
	
	@Override
	public DialogScreen.StepOutcome currentOutcome() {
		if (skipped) {
			 return DialogScreen.StepOutcome.SKIPPED;
		}
		return DialogScreen.StepOutcome.RETRY;
	}

	@Override
	public void showScore(int progress, UiCompletionListener currentOption) {
		runOnUiThread(new AnimateStarsRunnable(this, progress, currentOption));
		// Set as soon as the score animation is posted, not after it has run.
		readyForNext = true;		
	}

	@Override
	public void showStepAt(int progress, UiCompletionListener currentOption) {
		runOnUiThread(new CompleteTask(this, currentOption));
	}
	
	
	/** Prefers the secondary media URI, then the fallback URI, then the unit's local file. */
	private static Uri resolveAudioUri(MultiDeviceNode unit, DialogNodeDeviceSide root) {
		MediaUris media = root.media;
		Uri result;
		if (media.secondaryUri != null) {
			result = media.secondaryUri;
		} else if (media .fallbackUri!= null) {
			result = media.fallbackUri;
		} else {
			// When neither URI is present, the unit's directory is wrapped as a file URI.
			result = Uri.fromFile(new File(unit.owner.getDirectory()));
		}
		return result;
	}
}
