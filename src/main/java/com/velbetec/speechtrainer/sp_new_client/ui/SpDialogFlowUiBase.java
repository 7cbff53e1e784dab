/*
 * Base for dialog-exercise screens that lets a worker thread driving the speech dialog pause for
 * the recognizer channel or for the user. checkRecognizerConnection probes the channel and shows a
 * progress dialog during one reconnect attempt. If the channel is still down, it parks the calling
 * thread on this activity's monitor and posts a runnable to the UI thread. onFailedRecognition
 * shows retry and skip buttons and parks on a private lock until a click listener releases it,
 * then returns pendingResult. Both blocking methods must run off the UI thread, because the UI
 * thread has to run the posted work and deliver the clicks that end the wait.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.dialog.DialogScreen;
import com.velbetec.speechtrainer.mrcp.ErrorResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider.ChannelState;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;

import app.tracking.event.Event;
import app.logging.Logger;
import app.dialog.MessageDialog;

public abstract class SpDialogFlowUiBase extends SpExerciseActivityBase implements DialogScreen{

  /**
   * Set by the retry or skip listener before it wakes onFailedRecognition, which returns this value.
   */
  com.velbetec.speechtrainer.dialog.DialogScreen.StepOutcome pendingResult;
  ProgressDialog progressDialog;
  private ImageView retryButton = null;
  private ImageView skipButton = null;

  /**
   * Null until handleExtras or getFlowConfig runs; both paths replace null with the default
   * config, so getFlowConfig never returns null.
   */
  private UnitFlowConfig flowConfig;

  @Override
  protected void handleExtras(Bundle savedInstanceState) {
    super.handleExtras(savedInstanceState);
    // The bundle itself must be non-null; the config is looked up under its class name, and a
    // missing entry yields null, which setFlowConfig turns into the default.
    setFlowConfig((UnitFlowConfig) savedInstanceState.get("com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig"));
  }

  protected void setFlowConfig(UnitFlowConfig flowConfig) {
    this.flowConfig = flowConfig != null ? flowConfig : UnitFlowConfig.Companion.getDefault();
  }

  protected UnitFlowConfig getFlowConfig() {
    // Covers access before handleExtras has run.
    if(flowConfig == null)
      flowConfig = UnitFlowConfig.Companion.getDefault();
    return flowConfig;
  }

  /* (non-Javadoc)
   * @see com.velbetec.speechtrainer.dialog.DialogScreen#onRecognized(com.velbetec.speechtrainer.mrcp.SuccessResult)
   */
  @Override
  public void onRecognized(SuccessResult score) {
    String unitId = String.valueOf(getUnit().owner.id);
    // The (long) cast drops any fractional part of the score before it is logged against the unit
    // owner's id.
    TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionRecognized, unitId, (long) score.getScore());
  }

  /* (non-Javadoc)
   * @see com.velbetec.speechtrainer.dialog.DialogScreen#checkRecognizerConnection()
   */
  @Override
  public boolean checkRecognizerConnection() {
    // Can block through both waits in ensureConnected and then, on failure, in waitForConnection;
    // false means the channel did not come up, and it is returned only after that wait has ended.
    ChannelState state = ensureConnected();
    if (state==ChannelState.Connected){
      return true;						
    } else {
      waitForConnection(state);	
      return false;
    }
  }

  /** waits if necessary for the connection to reestablished 
   * @param state status of the channel as returned by the {@link #ensureConnected()}
   * */
  private void waitForConnection(ChannelState state){
    // The monitor is held before posting, so the UI-side work cannot notify before wait() releases
    // it; wait() returns only on notify or notifyAll on this activity, or on interruption, which
    // is just printed.
    synchronized (this) {
      runOnUiThread(new DialogFlowStateRunnable(this, state));
      try {
        wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
	
  /** checks connection status
  @return the status of the connection as {@link ChannelState} 
   * */
  private ChannelState ensureConnected (){
    // A short first probe (50) avoids the progress dialog when the channel is already up; only
    // otherwise is a reconnect requested and a far longer wait (15000) made, with the progress
    // dialog dismissed whatever the outcome.
    ChannelState state = RecognizerChannelProvider.getChannel().waitForConnection(50);
    if(state != ChannelState.Connected) {
      // Channel was broken, show progress dialog
      runOnUiThread(new DialogFlowShowRunnable(this));											
      RecognizerChannelProvider.getChannel().requestReconnect();
      state = RecognizerChannelProvider.getChannel().waitForConnection(15000);
      runOnUiThread(new DialogFlowDismissRunnable(this));
    }
    return state;
  }

  /** Called after connection failure
   * @param state the connection status as returned by the {@link #ensureConnected()} method*/
  void showErrorDialog(ChannelState state){
    // Ids come as a pair, index 0 the title and index 1 the text; e.g. NetworkError gives its own
    // title and text, while Disconnected and unlisted states share the generic pair. Passing
    // Connected throws from getErrorStrings.
    int[] error = getErrorStrings(state);
    String title = getString(error[0]);
    String text = getString(error[1]);
    MessageDialog dialog = MessageDialog.getInstance(SpDialogFlowUiBase.this);
    dialog.setTitleText(title);
    dialog.setMessageText(text);

    dialog.setOnCancelListener(new DialogCancelListener(this, dialog));
    dialog.setFirstButtonText(getString(StringResources.ok));
    dialog.setFirstButton(new DialogDismissClickListener(this, dialog));
    // show() throws BadTokenException when the activity's window is no longer valid, e.g. after it
    // has finished; the error is then only logged.
    try{
      dialog.show();
    } catch (WindowManager.BadTokenException e){
      Logger.logException(getLogTag(), e);
    }
  }

  /** Translates connection status into the text of error messages
   * @param state the connection status
   * @return an array of string resource identifiers (headline & text) */
  private int [] getErrorStrings (ChannelState state){
    int title_id,text_id;

    // Connected is rejected outright since only failed states have messages; the default branch
    // gives any state not listed the generic message.
    switch(state){
      case Connected:
        throw new RuntimeException("This is not possible! There is no error message for Connected state!!");
      case Disconnected:
        title_id = StringResources.error_oops_title;
        text_id = StringResources.error_unable_to_connect;
        break;
      case NoLicenseError:
        title_id = StringResources.error_oops_title;
        text_id = StringResources.no_license_for_speaking_text;
        break;
      case NetworkError:
        title_id = StringResources.error_unable_to_connect_cause_network_error_title;
        text_id = StringResources.error_unable_to_connect_cause_network_error_text;
        break;
      case NoSessionKeyError:
        title_id = StringResources.error_oops_title;
        text_id = StringResources.no_license_for_speaking_no_session;
        break;
      default:
        title_id = StringResources.error_oops_title;
        text_id = StringResources.error_unable_to_connect;
        break;
    }
    return new int[]{title_id,text_id}	;		
  }

  @Override
  public StepOutcome onFailedRecognition(ErrorResult error) {
    // A fresh lock on each call, handed to both listeners, so each failure waits on its own
    // object.
    final Object pauseHere = new Object();

    String unitId = String.valueOf(getUnit().owner.id);
    TrainerApplication.getAnalyticsTracker().logLearn(Event.SpeakingActionFailedToRecognize, unitId, null);

    // wait until the user picks retry or skip
    synchronized (pauseHere) {
      // The buttons are shown on the UI thread; a click waits for the lock that wait() releases.
      runOnUiThread(new Runnable() {
        // Views are looked up and listeners bound again on every failure, replacing listeners that
        // held an earlier lock.
        public void run() {
          retryButton = (ImageView)findViewById(ViewIds.dialog_retry);
          skipButton = (ImageView)findViewById(ViewIds.dialog_skip);

          retryButton.setVisibility(View.VISIBLE);
          skipButton.setVisibility(View.VISIBLE);

          retryButton.setOnClickListener(new RetryClickListener(SpDialogFlowUiBase.this, pauseHere));
          skipButton.setOnClickListener(new SkipClickListener(SpDialogFlowUiBase.this, pauseHere));
        }
      });
      try {
        // Releases pauseHere so a click listener can take it and notify; an interruption ends the
        // wait without a choice, so whatever pendingResult already holds is returned.
        pauseHere.wait();
      } catch (InterruptedException e) {
        Logger.logException(getLogTag(), e);
      }
    }
    return pendingResult;
  }


}
