/*
 * Opens the flow-engine stage for one level tile of the unit menu in SpUnitMenuUiActivity. Level 0
 * opens the unit preview, levels below the flow config's doubleAnswerIndex open a dialog stage,
 * and the level equal to it opens the double-answer intro; any higher level does nothing. Each
 * stage it opens gets a title extra and is started with request code 1, and each click logs an
 * analytics event keyed by the activity's unitKey.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;

import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;

class UnitTileClickListener implements View.OnClickListener {
    final LessonUnit unit;
    final SpUnitMenuUiActivity activity;
    final int levelIndex;

    UnitTileClickListener(SpUnitMenuUiActivity activity, int levelIndex, LessonUnit unit) {
        this.activity = activity;
        this.levelIndex = levelIndex;
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {

        // Reads tileEnabled, which updateTiles filled in, instead of the button's own
        // state. A locked tile is only logged.
        if (!activity.tileEnabled[levelIndex]) {
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.NavigationClickLockedSpeakItem, activity.unitKey, unit.owner.id);
            return;
        }
        FlowEngine.StageInfo stageInfo;
        String title;
        // dialogCount is used only in the dialog titles, e.g. level 3 of a six-dialog unit gives
        // the dialog icon text then "3/6".
        int dialogCount = SqliteScoresRepository.dialogCount(unit);
        // Level 0 always opens the preview, even when doubleAnswerIndex is 0, because it is
        // checked first.
        if (levelIndex == 0) {
            stageInfo = FlowEngine.getInstance().createStageInfo("unitPreview");
            title = activity.getText(StringResources.icon_listen).toString();
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.ListeningActionListen, activity.unitKey, unit.owner.id);
        } else if (levelIndex < activity.flowConfig.doubleAnswerIndex()) {
            stageInfo = FlowEngine.getInstance().createStageInfo("unitDialog");
            // The level goes both under the config's branch key and under "dialog_number".
            stageInfo.putIntExtra(activity.flowConfig.branch_extrasKey(), levelIndex);
            stageInfo.putIntExtra("dialog_number", levelIndex);
            title = String.format("%s %d/%d", activity.getText(StringResources.icon_dialog), levelIndex, dialogCount);
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.SpeakingActionSpeak, activity.unitKey, unit.owner.id);
        } else if (levelIndex == activity.flowConfig.doubleAnswerIndex()) {
            stageInfo = FlowEngine.getInstance().createStageInfo("doubleAnswerIntro");
            stageInfo.putIntExtra(activity.flowConfig.branch_extrasKey(), levelIndex);
            stageInfo.putIntExtra("dialog_number", levelIndex);
            title = String.format("%s %d/%d", activity.getText(StringResources.icon_dialog), levelIndex, dialogCount);
            TrainerApplication.getAnalyticsTracker().logLearn(
                    Event.SpeakingActionSpeak, activity.unitKey, unit.owner.id);
        } else {
            // Levels above doubleAnswerIndex neither log nor open anything.
            return;
        }
        stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", title);

        // Purchase-enabled installs start the stage with launchStageForResult, others with
        // startForResult; both pass the activity and request code 1.
        if (TrainerApplication.getStorage().isPurchaseEnabled(v.getContext())) {
            stageInfo.launchStageForResult(activity, 1);
        } else {
            stageInfo.startForResult(activity, 1);
        }
    }
}
