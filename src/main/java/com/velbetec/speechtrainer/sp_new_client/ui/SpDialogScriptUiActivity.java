/*
 * An Android screen that shows a dialog's script as a chat-style list. When a live session exists,
 * it also lets the user replay the model speaker, replay their own recording and record a user
 * line again. onStart picks the unit and dialog position and builds the adapter; with a session it
 * also numbers sentences, fetches the high score and saves the session. onResume sets the title,
 * the translation cache and the flag icon. Each row is bound from the unit's subtitle file, or,
 * with a session, from the session scores, two rows per score. Playback and retry share the
 * playbackPlayer and stepManager fields, which also decide whether rows can be clicked. The
 * step-flow callbacks are mostly forwarded to runnables on the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.LogKt;
import app.logging.Logger;
import app.tracking.event.Event;
import com.facebook.login.widget.ProfilePictureView;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.dialog.DialogScreen;
import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.dialog.VideoEventListener;
import com.velbetec.speechtrainer.mrcp.ErrorResult;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtmlBuilder;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.WordLinkWebViewClient;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.Subtitle;
import com.velbetec.speechtrainer.unit.SubtitleFile;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.worker.AudioInputWorker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import flow.engine.ads.FlowEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SpDialogScriptUiActivity extends SpDialogFlowUiBase {
  /**
   * Request code taken from nextRequestCode() and handed back by getResultRequestCode.
   */
  public static final int uiId = nextRequestCode();
  private String baseUrl = "";
  /**
   * Intent extra key that carries the dialog position; it is read in getScreenName, onStart and
   * onNextClicked.
   */
  private String extraKey = UnitFlowConfig.Companion.getDefault().branch_extrasKey();
  /**
   * Resource name for the translate button icon, used when no locale is set.
   */
  private final String FLAGS_PREFIX_DEFAULT = "translation_dialog_flags_en";
  /**
   * Registered with FlowEngine in onResume only when a locale is set, and removed again in
   * onPause.
   */
  private TranslateSelectionListener translateSelectionListener;
  @Override
  protected int getLayoutResId(){return LayoutRes.dialog_script_layout;}

  @Override
  protected String getLogTag(){return "SP_ST SpDialogScriptUiActivity";}
  @Override
  protected String getScreenName() {
  // Example: the unit is the third in its category and the extra is 2, so the name is "<category>
  // 3 Script  2" with two spaces. With no extra (-1) the name ends in "Script " with a trailing
  // space.
  String categoryName = getCategory().getDisplayName();
    int dialogNumber = getCategory().indexOfUnit(getUnit().owner) + 1;
    int d = getIntent().getIntExtra(extraKey, -1);
    String dbtString = (d > 0) ? " " + d : "";
    return String.format(Locale.US, "%s %d Script %s", categoryName, dialogNumber, dbtString);
  }
  @Override
  protected int getResultRequestCode() {
    return uiId;
  }


  /**
   * Stage name that onNextClicked passes to createStageInfo; onStart sets it to "dialogReview"
   * when a session exists and to "unitMenu" otherwise.
   */
  private String dialogMode;
  /**
   * Taken from the intent extra in onStart, -1 when absent; onBackPressed saves the session only
   * when it is above 0.
   */
  int dialogPosition;
  private LessonUnit unitData;
  private StringCache translations;
  private WebViewClient webViewClient;
  int scoreShownMillis = 0;
  /**
   * Looks up the translate button; onCreate calls this before onResume sets its icon.
   */
  protected void initTranslateButton(){
    translateButton = (ImageButton) findViewById(ViewIds.translate);
  }
  private ImageButton translateButton;
  /**
   * Does nothing, so the end of the flow leaves this screen as it is.
   */
  @Override
  public void finishFlow(boolean enabled) {
  }

  /**
   * Gives no outcome (null) for a failed recognition.
   */
  @Override
  public DialogScreen.StepOutcome onFailedRecognition(ErrorResult error) {
    return null;
  }

  /**
   * stepIndex is ignored; runOnUiThread runs the task at once on the main thread and queues it
   * from any other thread.
   */
  @Override
  public void showStepAt(int stepIndex, UiCompletionListener optionalNextAction) {
    runOnUiThread(new DialogScriptStartRunnable(this,optionalNextAction));
  }
  /**
   * Spinner shown by RetrySentenceTask.onPreExecute. It is dismissed either when recording starts
   * or when the task ends, and nulled each time so the second dismissal is skipped.
   */
  private ProgressDialog readyDialog;

  /**
   * None of the media, subtitle or timeout arguments are used; only the two listeners reach
   * FinishTask.
   */
  @Override
  public void playMedia(MediaUris uri, Subtitle[] s, int timeout, int unitsSpentSoFar, VideoEventListener eventListener, UiCompletionListener completionListener) {
    runOnUiThread(new FinishTask(this,completionListener,eventListener));
  }

  @Override
  public void onBackPressed() {
    // Stores how far the user got before leaving, but only with a session and a real (positive)
    // position.
    if (LiveSession.instance != null && dialogPosition > 0) {
      TrainerApplication.getNetworkClient().saveLiveSession(LiveSession.instance, dialogPosition);
    }
    super.onBackPressed();
  }

  @Override
  public void clearUserOptions(UiCompletionListener callback) {
    runOnUiThread(new DialogScriptEndRunnable(this,callback));
  }

  @Override
  public void postToUi(Runnable runnable) {
    runOnUiThread(runnable);
  }

  @Override
  public void showUserOptions(DialogNodeUserSide[] units, UiCompletionListener optionalNextAction) {
    runOnUiThread(new SessionFinishTask(this,optionalNextAction));
  }

  @Override
  public void showScore(int stepIndex, UiCompletionListener optionalNextAction) {
    runOnUiThread(new DialogResetTask(this,stepIndex,optionalNextAction));
  }


  @Override
  public DialogScreen.StepOutcome currentOutcome() {
    // Always reports the step as skipped.
    return DialogScreen.StepOutcome.SKIPPED;
  }

  @Override
  public void showNotRecognizedOptions(UiCompletionListener callback) {
    runOnUiThread(new NotRecognizedAnimator(this, callback));
  }

  @Override
  public void onRecordingFinished() {
    recording = false;
  }

  @Override
  public void onRecordingStarted() {
    // Set here and cleared by onRecordingFinished and onPause.
    recording = true;
    if (readyDialog != null) {
      readyDialog.dismiss();
      readyDialog = null;
    }
    playSoundOnce(R.raw.mic_open);
    final Handler pulseHandler = new Handler(getMainLooper());
    // The pulse starts 50 ms after the mic sound; the same Handler on the main looper is handed to
    // the task.
    pulseHandler.postDelayed(new BackgroundPulseTask(this,pulseHandler),50);
  }

  boolean recording;

  ListView listView;
  ScriptAdapter adapter;
  private ImageView placeholderIcon = null;
  /**
   * Maps a sentence string id to a 1-based running number for scores with position below 3; filled
   * in onStart.
   */
  private SparseIntArray sentenceNumbers;
  /**
   * Rounded-up lesson score, sent on as the LAST_HIGH_SCORE extra by onNextClicked.
   */
  private int highScore = 0;
  private String unitIdString;
  String unitName;

  /**
   * Lists only the top level of the assets. If sentence_web_view.css is there, pages load from the
   * dialogreview asset folder; otherwise, or if listing throws, they load from raw resources.
   */
  private String resolveBaseUrl() {
    LogKt.enteredMethod(".sp_feature.wordColoringInDialogBubble");
    List<String> children = null;
    try {
      children = Arrays.asList(getResources().getAssets().list(""));
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (children != null && children.contains("sentence_web_view.css")) {
      LogKt.debugWithTag(".sp_feature.wordColoringInDialogBubble", "Resolved to assets dir");
      return "file:///android_asset/dialogreview/";
    } else {
      LogKt.debugWithTag(".sp_feature.wordColoringInDialogBubble", "Resolved to raw resources dir");
      return "file:///android_res/raw/";
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listView = (ListView) findViewById(ViewIds.dialog_script);
    sentenceNumbers = new SparseIntArray();

    // The client and base URL are built once and shared by every row's WebView in the adapter.
    webViewClient = new WordLinkWebViewClient(this);
    baseUrl = resolveBaseUrl();
    initTranslateButton();
    FlowEngine.getInstance().loadAdAsync(this);
  }

  /**
   * Forwards the high score, and the dialog position only when it is above 0, to the stage named
   * by dialogMode. It then closes this screen, using request code 1 on either launch path.
   */
  public void onNextClicked(View view) {
    FlowEngine.StageInfo nextSpec = FlowEngine.getInstance().createStageInfo(dialogMode);
    nextSpec.putIntExtra("com.velbetec.speechtrainer.sp.LAST_HIGH_SCORE", highScore);
    final int d = getIntent().getIntExtra(extraKey, -1);
    if (d > 0) {
      nextSpec.putIntExtra(extraKey, d);
    }

    TrainerApplication.getAnalyticsTracker().logLearn(Event.NavigationClickNextFromReview,unitIdString,Long.valueOf(d));
    // Purchase-enabled builds launch through launchStageForResult; other builds use
    // startForResult.
    if(TrainerApplication.getStorage().isPurchaseEnabled(this)){
      nextSpec.launchStageForResult(this, 1);
    }else{
      nextSpec.startForResult(this, 1);
    }
    finish();
  }

  /**
   * Unhooks the translation listener, cancels any running retry step and stops playback; the
   * player field keeps its reference.
   */
  @Override
  protected void onPause() {
    super.onPause();
    recording = false;
    if (translateSelectionListener != null) {
      FlowEngine.getInstance().removeListener(translateSelectionListener);
      translateSelectionListener = null;
    }
    if(stepManager != null) {
      stepManager.cancel();
    }
    if(playbackPlayer != null){
      playbackPlayer.stop();
    }
  }

  /**
   * Remembered by playRecording so dispatchTouchEvent can stop the row that is playing.
   */
  ViewGroup playingGroup = null;
  View playingView = null;

  /**
   * The parent must carry the Integer list position as its tag, as bindSentenceView sets it. Rows
   * come in pairs, so position 5 gives score index 2.
   */
  public void onPlayClick(View clickedView) {
    final ViewGroup parent = (ViewGroup) clickedView.getParent();
    final int pos = (Integer) parent.getTag();
    List<UnitInfo> scores = LiveSession.instance.getScores();
    final UnitInfo info = scores.get(pos / 2);
    // By default the user's own recording in the session directory is played.
    Uri uri = Uri.parse(LiveSession.instance.getDirectory() + "/" + info.getAudioFileName());
    if (clickedView.getId() == ViewIds.play_model_speaker) {
      Logger.debug("SP_ST SpDialogScriptUiActivity", "onClick start native playback");
      MediaUris u = info.unit.media;
      // Media with no audio opens the playNative stage for that step index and skips local
      // playback.
      if (u.noAudio) {
        TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionPlayVideo,unitIdString,null);
        FlowEngine.StageInfo nextSpec = FlowEngine.getInstance().createStageInfo("playNative");
        nextSpec.putIntExtra("com.velbetec.speechtrainer.sp.STEP_INDEX_EXTRA", pos / 2);
        nextSpec.start(this);
        return;
      } else {
        TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionReviewClickToListen,unitIdString,null);
        uri = u.audioUri;
      }
    } else {
      Logger.debug("SP_ST SpDialogScriptUiActivity", "Start user recording playback:" + uri);
    }

    // The button works as a toggle: a selected button stops playback, otherwise playback starts.
    if (clickedView.isSelected()) {
      stopPlayback(parent, clickedView);
    } else {
      TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionReviewClickToHearYourself,unitIdString,null);
      playRecording(uri, parent, clickedView);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
   ((TextView)findViewById(ViewIds.title))
            .setText(getString(StringResources.dialog_position,dialogPosition,SqliteScoresRepository.dialogCount((LessonUnit)getUnit())));
    String language = TrainerApplication.getSettings().getLocale();
    if (language != null && !language.equals("")) {
      translations = StringCache.forLanguage(TrainerApplication.getSettings().getLocale());
      // Example: locale "pt-BR" becomes "pt_BR", giving the key "translation_dialog_flags_pt_br".
      String flagLanguage = language.contains("-") ? language.replace("-", "_") : language;
      if(translateButton != null) {
        String key = "translation_dialog_flags_" + flagLanguage.toLowerCase(Locale.US);
        int translateIcon = new VelbeTecUtils(this).getResourceId(key);
        translateButton.setImageResource(translateIcon);
      }
      // The first sentence serves as the probe; a missing string for it triggers a download of the
      // unit's strings. InvalidateViewsTask is handed in as the download callback.
      Subtitle firstSentence = unitData.subtitleFile.sentences[0];
      if (StringCache.forLanguage(language).getString(unitData.owner.id, firstSentence.stringId) == null) {
        UnitProvider.getInstance()
                .downloadStrings(unitData.owner.id, language, new InvalidateViewsTask(this));
      }
      translateSelectionListener = new TranslateSelectionListener(this);
      FlowEngine.getInstance().addListener(translateSelectionListener);
    } else {
      translations = null;
      int translateIcon = new VelbeTecUtils(this).getResourceId(FLAGS_PREFIX_DEFAULT);
      translateButton.setImageResource(translateIcon);
    }
    // Rebinds visible rows so they pick up the current translation cache.
    listView.invalidateViews();
  }

  View speakAgainButton;

  /**
   * The retry acts on the row that holds the button, which is the button's parent view.
   */
  public void onSpeakAgainClick(View clickedView) {
    TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionReviewClickToRecord,unitIdString,null);
    new RetrySentenceTask((ViewGroup) clickedView.getParent()).execute();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Values are reloaded on every start, and a fresh adapter is built each time.
    unitData = (LessonUnit) getUnit();
    //Sets the dialog position
    dialogPosition = getIntent().getIntExtra(extraKey, -1);
    unitIdString = String.valueOf(unitData.owner.id);
    unitName = unitData.owner.name;
    adapter = new ScriptAdapter(dialogPosition);
    // Row 1 is the first user row, so it starts out expanded.
    expandedPosition = 1;
    listView.setAdapter(adapter);
    if (LiveSession.instance != null) {
      dialogMode = "dialogReview";
      // Rows respond to clicks only with a session; isEnabled enforces the same rule.
      listView.setOnItemClickListener(adapter);
      int counter = 1;
      for (UnitInfo info : LiveSession.instance.getScores()) {
        // Example: scores with positions 1, 3, 2 for ids A, B, C give A→1, C→2, and B is removed.
        // sentenceNumbers is not cleared between starts, so later passes overwrite or remove
        // entries.
        if (info.position < 3) {
          sentenceNumbers.put(info.unit.sentenceStringId, counter++);
        } else {
          sentenceNumbers.delete(info.unit.sentenceStringId);
        }
      }
      // Example: a lesson score of 72.3 is stored as 73.
      highScore = (int) Math.ceil(TrainerApplication.getNetworkClient().scoreOfLesson(unitData.owner, dialogPosition));
      TrainerApplication.getNetworkClient().saveLiveSession(LiveSession.instance, dialogPosition);

      TrainerApplication.getStatsTracker().reportProgress(this.getApplicationContext());
    } else {
      dialogMode = "unitMenu";
    }
  }

  int shownStarCount = 0;
  private final int shortDelayMs = 300;
  private final int longDelayMs = 2000;
  int stepCounter = 0;
  boolean isPlaying = false;
  /**
   * List index of the expanded user row, or -1 when none is expanded.
   */
  private int expandedPosition;

  /**
   * While this is non-null, isEnabled returns false for every row.
   */
  private MediaPlayer playbackPlayer;
  /**
   * Set in the retry task's background thread and nulled in onPostExecute.
   */
  private DialogStepManager stepManager;

  private Uri toAudioUri(MediaUris u) {
    Uri uri = u.secondaryUri;
    if (uri != null) {
      uri = Uri.parse(uri.getPath());
    } else {
      uri = Uri.parse(u.fallbackUri.getPath());
    }
    return uri;
  }

  private void playRecording(Uri uri, final ViewGroup parent, final View clickedView) {
    // MediaPlayer.create returns null when the source cannot be prepared, which sends control to
    // the toast branch.
    playbackPlayer = MediaPlayer.create(getApplicationContext(), uri);
    if (playbackPlayer == null) {
      Toast.makeText(getApplicationContext(), "Unable to play user recording!", Toast.LENGTH_LONG).show();
      stopPlayback(parent, clickedView);
    } else {
      // Disables the row's other buttons so only this one can stop playback.
      enableOnly(parent, clickedView);
      clickedView.setSelected(true);
      playbackPlayer.setOnCompletionListener(new AnimationCompletionListener(this,parent,clickedView));
      // Playback state is recorded before start so a touch during playback can find the row.
      isPlaying = true;
      playingGroup = parent;
      playingView = clickedView;
      playbackPlayer.start();
    }
  }

  void enableAll(ViewGroup parent) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View v = parent.getChildAt(i);
      v.setEnabled(true);
    }
  }

  /**
   * With a null selected view, every child is disabled; onPreExecute uses this.
   */
  private void enableOnly(ViewGroup parent, View selected) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View v = parent.getChildAt(i);
      v.setEnabled(v == selected);
    }
  }


  /**
   * Views of the currently expanded user row, captured again each time bindSentenceView binds that
   * row.
   */
  WebView webView = null;
  ImageView sentenceBg = null;
  View recResultBg = null;
  ImageView notRecognizedIcon = null;
  ImageView scoreIcon0 =  null;
  ImageView scoreIcon1 =  null;
  ImageView scoreIcon2 =  null;
  ImageView scoreIcon3 =  null;


  /**
   * Rows alternate by parity: even rows use the left layout, odd rows the right layout. Without a
   * session there is one row per subtitle sentence; with one, each score gets a row for the other
   * side and a row for the user.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public class ScriptAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Whether the image files exist is checked once, when the adapter is built; onStart rebuilds
     * the adapter on each start.
     */
    private File profileImageFile = new File(TrainerApplication.getSettings().getProfilePicturePath());
    private String speakerImageName = "speaker_image.jpg";
    private String speakerImagePath = TrainerApplication.getSettings().getDirectory() + "units/" + String.valueOf(getUnit().owner.id) + "/" + speakerImageName;
    private boolean hasProfileImage = profileImageFile.exists();
    private File speakerImageFile = new File(speakerImagePath);
    private boolean hasSpeakerImage = speakerImageFile.exists();
    private List<TextView> translationViews = new ArrayList<TextView>();
    /**
     * The dialog position argument is not stored.
     */
    public ScriptAdapter(int dialogPosition) {

    }

    @Override
    public int getCount() {
      if(LiveSession.instance != null) {
        // Example: 5 scores give 10 rows.
        return LiveSession.instance.getScores().size() * 2;
      }
      return unitData.subtitleFile.sentences.length;
    }

    @Override
    public Object getItem(int i) {
      return i;
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public int getItemViewType(int position) {
      return position % 2;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public boolean isEnabled(int position) {
      int item = position % 2;
      boolean ready = stepManager == null && playbackPlayer == null;
      if (LiveSession.instance != null && item == 1 && ready) {
        return true;
      }
      else
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      if(view.findViewById(ViewIds.expand_button).isSelected()){
        expandedPosition = -1;
        speakAgainButton = null;
      }else {
        expandedPosition = i;
      }
      listView.invalidateViews();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
      int item = i % 2;
      boolean user = item == 1;
      if (view == null) {
        int resource;
        if (user) {
          resource = LayoutRes.dialog_script_right_layout;
        } else {
          resource = LayoutRes.dialog_script_left_layout;
        }
        view = getLayoutInflater().inflate(resource, null);
      }
      if (LiveSession.instance == null) {
        bindScriptSentence(i, view);
      } else {
        bindSentenceView(i, view);
      }
      return view;
    }

    /**
     * Row i indexes the subtitle sentences directly; stars and the expand button are hidden and
     * null-checked, so layouts without them still bind.
     */
    private void bindScriptSentence(int i, View view) {
      SubtitleFile text = unitData.subtitleFile;
      loadAvatar(view, i);
      ImageView stars = (ImageView) view.findViewById(ViewIds.sentence_score_stars_image);
      if (stars != null) {
        stars.setVisibility(View.INVISIBLE);
      }
      View button = view.findViewById(ViewIds.expand_button);
      if (button != null) {
        button.setVisibility(View.INVISIBLE);
      }
      Subtitle sentence = text.sentences[i];
      bindTranslation(view, sentence.stringId);
      String html = SentenceHtmlBuilder.buildSentenceHtml(sentence.stringId, unitData, false);
      WebView webView = (WebView) view.findViewById(ViewIds.sentence);
      webView.setBackgroundColor(Color.TRANSPARENT);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.setWebViewClient(webViewClient);
      webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    /**
     * The second argument is a sentence string id. Each distinct TextView is kept once in
     * translationViews. A missing translation sets an empty string so a recycled view drops its
     * old text.
     */
    private void bindTranslation(View view, int i) {
      TextView translationView = (TextView) view.findViewById(ViewIds.sentence_translation);
      if (!translationViews.contains(translationView)) {
        translationViews.add(translationView);
      }
      String translation = "";
      if (translations != null) {
        translation = translations.getString(getUnit().owner.id, i);
        if (translation == null) translation = "";
      }
      translationView.setText(translation);
    }

    /**
     * Row i shows score i/2. User rows get the avatar, stars, expand button and the scored
     * sentence HTML; the other side's rows show an image and the first sentence of info.type.
     */
    private void bindSentenceView(int i, View view) {
      WebView sentenceView = (WebView) view.findViewById(ViewIds.sentence);
      sentenceView.setBackgroundColor(Color.TRANSPARENT);
      sentenceView.getSettings().setJavaScriptEnabled(true);
      sentenceView.setWebViewClient(webViewClient);
      final UnitInfo info = LiveSession.instance.getScores().get(i / 2);
      boolean user = (i % 2) == 1;
      ImageView scriptImageView = (ImageView) view.findViewById(ViewIds.script_image);
      ProfilePictureView facebookProfilePictureView = (ProfilePictureView) view.findViewById(ViewIds.profile_image);
      ImageView guestProfilePictureView = (ImageView) view.findViewById(ViewIds.script_user_profile_picture);
        View expandButton = view.findViewById(ViewIds.expand_button);
        if(user) {
          bindTranslation(view, info.unit.sentenceStringId);
          View extendedBg = view.findViewById(ViewIds.sentence_extended_bg);
          // The row position stored here is read back by onPlayClick and RetrySentenceTask through
          // the clicked view's parent.
          extendedBg.setTag(Integer.valueOf(i));
          scriptImageView.setVisibility(View.INVISIBLE);
          if (!FacebookLoginManager.getCurrentUser().isAnonymous()) {
            facebookProfilePictureView.setVisibility(View.VISIBLE);
            guestProfilePictureView.setVisibility(View.GONE);
            facebookProfilePictureView.setProfileId(FacebookLoginManager.getCurrentUser().getId());
          } else {
            facebookProfilePictureView.setVisibility(View.GONE);
            guestProfilePictureView.setVisibility(View.VISIBLE);
            if (hasProfileImage) {RequestCreator r = Picasso.get().load(profileImageFile);
              r.placeholder(DrawableResourceIds.default_profile_pic);
              r.into(guestProfilePictureView);
            }
          }
          ImageView starsImage = (ImageView) view.findViewById(ViewIds.sentence_score_stars_image);
          // The stars drawable's level is set to the score position.
          starsImage.getDrawable().setLevel(info.position);
          starsImage.setVisibility(View.VISIBLE);
          expandButton.setVisibility(View.VISIBLE);

          String html = SentenceHtmlBuilder.renderSentence(info, unitData);

          sentenceView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);

          // Only the expanded row shows the extended background and publishes its views to the
          // activity fields.
          if(expandedPosition == i){
            expandButton.setSelected(true);
            extendedBg.setVisibility(View.VISIBLE);
            speakAgainButton = view.findViewById(ViewIds.speak_again);
            webView = sentenceView;
            sentenceBg = (ImageView) view.findViewById(ViewIds.sentence_bg);
            recResultBg = view.findViewById(ViewIds.rec_result_bg);
            notRecognizedIcon = (ImageView) view.findViewById(ViewIds.dialog_not_recognized);
            scoreIcon0 = (ImageView) view.findViewById(ViewIds.dialog_sentence_score_0);
            scoreIcon1 = (ImageView) view.findViewById(ViewIds.dialog_sentence_score_1);
            scoreIcon2 = (ImageView) view.findViewById(ViewIds.dialog_sentence_score_2);
            scoreIcon3 = (ImageView) view.findViewById(ViewIds.dialog_sentence_score_3);
          }else{
            expandButton.setSelected(false);
            extendedBg.setVisibility(View.GONE);
          }
        } else {
          scriptImageView.setImageURI(toAudioUri(info.type.media));
          Subtitle text = info.type.sentences[0];
          bindTranslation(view, text.stringId);
          String html = SentenceHtmlBuilder.buildSentenceHtml(text.stringId, unitData, false);
          sentenceView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Used only for script rows without a session. Even rows load the speaker image, if the file
     * exists. Odd rows show the Facebook profile for a signed-in user, or the guest image for an
     * anonymous one; in each other case the method returns before loading.
     */
    private void loadAvatar(View view, int i) {
      RequestCreator r;
      ImageView avatarView = null;
      if ((i % 2) == 0) {
        // Speaker
        if (!hasSpeakerImage) {
          return;
        } else {
          avatarView = (ImageView) view.findViewById(ViewIds.script_image);
          r = Picasso.get().load(speakerImageFile);
          r.placeholder(DrawableResourceIds.default_profile_pic);
        }
      } else {
        // User
        ProfilePictureView facebookProfilePictureView = (ProfilePictureView) view.findViewById(ViewIds.profile_image);
        ImageView guestProfilePictureView = (ImageView) view.findViewById(ViewIds.script_user_profile_picture);
        if (!FacebookLoginManager.getCurrentUser().isAnonymous()) {
          facebookProfilePictureView.setVisibility(View.VISIBLE);
          guestProfilePictureView.setVisibility(View.GONE);
          facebookProfilePictureView.setProfileId(FacebookLoginManager.getCurrentUser().getId());
          return;
        } else {
          facebookProfilePictureView.setVisibility(View.GONE);
          guestProfilePictureView.setVisibility(View.VISIBLE);
          if (hasProfileImage) {
            avatarView = guestProfilePictureView;
            r = Picasso.get().load(profileImageFile);
            r.placeholder(DrawableResourceIds.dialog_script_guest_ic);
          } else {
            return;
          }
        }
      }

      r.into(avatarView);
    }
  }

  /**
   * Reset of the selection is posted to the UI thread, and the player is stopped, released and
   * nulled so rows can be enabled again. The null check covers a failed MediaPlayer.create.
   */
  void stopPlayback(ViewGroup parent, final View clickedView){
    Logger.debug("SP_ST SpDialogScriptUiActivity", "Stop user recording playback");
    runOnUiThread(new ResetSelectionTask(this,parent,clickedView));
    if (playbackPlayer != null) {
      playbackPlayer.stop();
      playbackPlayer.release();
      playbackPlayer = null;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent motionEvent) {
    // During playback any touch only stops playback and is not passed on to the views.
    if (isPlaying) {
      stopPlayback(playingGroup, playingView);
      return false;
    }
    return super.dispatchTouchEvent(motionEvent);
  }

  /**
   * onPreExecute shows the spinner and locks the row; doInBackground runs one recording step and
   * blocks until it ends. onPostExecute then shows the result and unlocks the row.
   */
  class RetrySentenceTask extends AsyncTask<Void, Void, UnitInfo> {
    AudioInputWorker audioInput;
    ViewGroup itemView;
    final SpDialogScriptUiActivity activity = SpDialogScriptUiActivity.this;

    public RetrySentenceTask(ViewGroup itemView) {
      this.itemView = itemView;
    }

    @Override
    public UnitInfo doInBackground(Void... voids) {
      final SharedPreferences prefs =
              PreferenceManager.getDefaultSharedPreferences(SpDialogScriptUiActivity.this);

      // The counter is raised only while below 1, so it stops at 1.
      int sentenceCounter = prefs.getInt("sentence_counter", 0);
      if (sentenceCounter < 1) {
        sentenceCounter++;
        prefs.edit().putInt("sentence_counter", sentenceCounter).commit();
      }

      int pos = (Integer) itemView.getTag();
      final UnitInfo aubi = LiveSession.instance.getScores().get(pos / 2);

      TrainerApplication.startAudioInput();
      audioInput = TrainerApplication.getAudioInput();
      stepManager = new ScriptUnitTask(this, LiveSession.instance.unit, SpDialogScriptUiActivity.this, audioInput,
              aubi.type,
         LiveSession.instance.getDirectory(), 1, 1, aubi);
      // stepManager is set before runStep so isEnabled locks the list while the step runs.
      return stepManager.runStep();
    }

    @Override
    protected void onPostExecute(UnitInfo result) {
      int pos = (Integer) itemView.getTag();
      final UnitInfo aubi = LiveSession.instance.getScores().get(pos / 2);

      // A skipped step is checked first, so a cancel is never taken as a result.
      if (stepManager.isSkipped()) {
        Logger.info("SP_ST SpDialogScriptUiActivity", "User canceled Try-Again flow");
      } else if (result == null) {
        Logger.warning("SP_ST SpDialogScriptUiActivity", "");
      } else if (result.position > 0) {
        // Only a new score replaces the kept one, shown unfinished until it is put in.
        UnitInfo unfinished = new UnitInfo(aubi.type, aubi.unit, 0, null, true);
        LiveSession.instance.replaceScore(unfinished);
        listView.invalidateViews();
        Logger.info("SP_ST SpDialogScriptUiActivity", "'Try Again' returned with new scores.");
        new Handler().postDelayed(new UnitUpdateRunnable(this, result), 200);
      } else {
        Logger.warning("SP_ST SpDialogScriptUiActivity", "");
      }
      // Audio input stops and stepManager is cleared before the row's buttons are enabled again.
      TrainerApplication.stopAudioInput();
      stepManager = null;
      if (readyDialog != null) {
        readyDialog.dismiss();
        readyDialog = null;
      }
      enableAll(itemView);
    }

    @Override
    protected void onPreExecute() {
      readyDialog = new ProgressDialog(SpDialogScriptUiActivity.this);
      readyDialog.setIcon(DrawableResourceIds.ic_launcher);
      readyDialog.setTitle(getText(StringResources.get_ready_title));
      readyDialog.setMessage(getText(StringResources.get_ready_text));
      // The dialog cannot be dismissed by the user; only recording start or the end of the task
      // closes it.
      readyDialog.setCancelable(false);
      readyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

      readyDialog.show();

      enableOnly(itemView, null);
    }
  }




}
