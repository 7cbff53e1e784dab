/*
 * Stage listener that SpUnitMenuUiActivity registers in onCreate: when the "quizIntro" stage
 * starts, it sets the quiz icon text as that stage's title extra; any other stage is left as it
 * is.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.content.Intent;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

import flow.engine.ads.FlowEngine;

class UnitMenuQuizIntroListener implements FlowEngine.StageListener {
    final SpUnitMenuUiActivity activity;
    UnitMenuQuizIntroListener(SpUnitMenuUiActivity activity) { this.activity = activity; }

    @Override
    public void onStageStart(String s, String stage, String stageTag, Intent startIntent, Intent stageIntent) {
        if ("quizIntro".equals(stage)) {
            stageIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", activity.getText(StringResources.icon_quiz));
        }
    }
}
