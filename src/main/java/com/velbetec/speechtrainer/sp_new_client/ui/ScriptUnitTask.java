/*
 * Dialog step manager for retrying a script sentence. It passes all its setup to DialogStepManager
 * unchanged and overrides only how the user sentences are created.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.DialogScreen;
import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.worker.AudioInputWorker;

class ScriptUnitTask extends DialogStepManager{
	final SpDialogScriptUiActivity.RetrySentenceTask owner;
	final UnitInfo unitInfo;

	ScriptUnitTask(SpDialogScriptUiActivity.RetrySentenceTask owner, UnitNode unitNode, DialogScreen screen, AudioInputWorker audioInputWorker, DialogNodeDeviceSide dialogNode,String unitId, int attemptCount, int subStep, UnitInfo unitInfo) {
		super(unitNode, screen, audioInputWorker, dialogNode,unitId, attemptCount, subStep);
		this.owner=owner;
		this.unitInfo = unitInfo;
	}

	/**
	 * Ignores the device-side node and returns a one-element array holding the stored unitInfo's
	 * unit node, so this step offers exactly one user sentence.
	 */
	@Override
	protected DialogNodeUserSide[] createSentences(DialogNodeDeviceSide deviceSide) {
		return new DialogNodeUserSide[]{unitInfo.unit};
	}


}
