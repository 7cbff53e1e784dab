/*
 * Intro screen shown before a double-answer dialog: it registers a listener that copies the intent
 * extras onward and supplies its layout, log tag and a screen name built from the course and
 * one-based dialog number.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Bundle;

import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;

import flow.engine.ads.FlowEngine.StageListener;

import java.util.Locale;

public class SpDoubleAnswerIntroUiActivity extends SpExerciseActivityBase{
  private StageListener intentExtrasCopier = new com.velbetec.speechtrainer.sp_new_client.ui.IntentExtrasCopier(SpDoubleAnswerIntroUiActivity.this);
  String branchExtraKey = UnitFlowConfig.Companion.getDefault().branch_extrasKey();

  /**
   * Private, assigned once at class initialisation and exposed only through getResultRequestCode.
   */
  private static final int requestCode = SpUiActivityBase.nextRequestCode();

  @Override
  protected String getScreenName () {
    String courseTitle = getCategory().getDisplayName();
    int dialog = getCategory().indexOfUnit(this.getUnit().owner) + 1;
    return String.format(Locale.US, "%s %d Double Answer Dialog Intro", courseTitle, dialog);
  }

  @Override
  protected int getLayoutResId () {
    return LayoutRes.double_answer_intro;
  }

  @Override
  protected String getLogTag () {
    return "SpDoubleAnswerIntroUiActivity";
  }

  @Override
  protected int getResultRequestCode () {
    return requestCode;
  }

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    setFlowListener(intentExtrasCopier);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart () {
    super.onStart();
    // onStart runs on every return to this screen, so the intro sound plays again each time.
    this.playSoundOnce(R.raw.intro);
  }
}
