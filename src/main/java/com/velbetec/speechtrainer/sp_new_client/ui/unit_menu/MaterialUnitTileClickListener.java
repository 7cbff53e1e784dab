/*
 * Opens the flow-engine stage for one level tile of the material unit menu, or only logs the click
 * when the tile is locked. Level 0 goes to the unit preview, levels below the flow config's
 * doubleAnswerIndex go to a dialog, and the level equal to it goes to the double-answer intro;
 * higher levels do nothing. Each stage it opens gets a title extra and is started with request
 * code 1.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;

import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;

class MaterialUnitTileClickListener implements View.OnClickListener {

    final LessonUnit unit;
    final SpUnitMenuMaterialUiActivity activity;
    final int levelIndex;

    MaterialUnitTileClickListener(SpUnitMenuMaterialUiActivity activity, int levelIndex, LessonUnit unit) {
        this.activity = activity;
        this.levelIndex = levelIndex;
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {

        // Checks the activity's tileEnabled array rather than the view, so that array must be
        // filled and cover levelIndex before any click arrives.
        if (!activity.tileEnabled[levelIndex]) {
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.NavigationClickLockedSpeakItem, activity.unitIdText, unit.owner.id);
            return;
        }
        FlowEngine.StageInfo stageInfo;
        String title;
        // dialogCount feeds the "level/count" title, so level 2 of a five-dialog unit gets the
        // dialog icon text followed by "2/5".
        int dialogCount = SqliteScoresRepository.dialogCount(unit);
        if (levelIndex == 0) {
            stageInfo = FlowEngine.getInstance().createStageInfo("unitPreview");
            title = activity.getText(StringResources.icon_listen).toString();
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.ListeningActionListen, activity.unitIdText, unit.owner.id);
        } else if (levelIndex < activity.flowConfig.doubleAnswerIndex()) {
            stageInfo = FlowEngine.getInstance().createStageInfo("unitDialog");
            // Only the dialog stage receives the whole flow config as a parcelable, alongside the
            // level under the config's branch key.
            stageInfo.putParcelableExtra(UnitFlowConfig.class.getName(), activity.flowConfig);
            stageInfo.putIntExtra(activity.flowConfig.branch_extrasKey(), levelIndex);
            stageInfo.putIntExtra("dialog_number", levelIndex);
            title = String.format("%s %d/%d", activity.getText(StringResources.icon_dialog), levelIndex, dialogCount);
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.SpeakingActionSpeak, activity.unitIdText, unit.owner.id);
        } else if (levelIndex == activity.flowConfig.doubleAnswerIndex()) {
            stageInfo = FlowEngine.getInstance().createStageInfo("doubleAnswerIntro");
            stageInfo.putIntExtra(activity.flowConfig.branch_extrasKey(), levelIndex);
            stageInfo.putIntExtra("dialog_number", levelIndex);
            title = String.format("%s %d/%d", activity.getText(StringResources.icon_dialog), levelIndex, dialogCount);
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.SpeakingActionSpeak, activity.unitIdText, unit.owner.id);
        } else {
            // Levels past doubleAnswerIndex open nothing and log nothing.
            return;
        }
        stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", title);
        // With purchases enabled the stage goes through launchStageForResult, otherwise through
        // startForResult; both pass the activity and request code 1.
        if (TrainerApplication.getStorage().isPurchaseEnabled(v.getContext())) {
            stageInfo.launchStageForResult(activity, 1);
        } else {
            stageInfo.startForResult(activity, 1);
        }
    }
}
