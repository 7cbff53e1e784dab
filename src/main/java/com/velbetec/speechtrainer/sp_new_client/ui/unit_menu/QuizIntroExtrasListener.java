/*
 * Flow-engine stage listener for the material unit menu: when the stage named "quizIntro" starts,
 * it puts the quiz icon text into the stage intent as its title extra; other stages pass through
 * unchanged.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.content.Intent;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

import flow.engine.ads.FlowEngine;

class QuizIntroExtrasListener implements FlowEngine.StageListener {

    final SpUnitMenuMaterialUiActivity activity;
    QuizIntroExtrasListener(SpUnitMenuMaterialUiActivity activity) { this.activity = activity; }

    @Override
    public void onStageStart(String s, String stage, String stageTag, Intent startIntent, Intent stageIntent) {
        if ("quizIntro".equals(stage)) {
            stageIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", activity.getText(StringResources.icon_quiz));
        }
    }
}
