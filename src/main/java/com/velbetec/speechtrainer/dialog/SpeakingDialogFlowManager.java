/*
 * Drives a speaking dialog for one unit. start fetches the audio input and launches a
 * SessionFlowThread, which repeatedly has a step manager built by createStepManager, runs it, and
 * advances through nextUnit. The running flag, stepCount and stepManager are shared with that
 * thread.
 */
package com.velbetec.speechtrainer.dialog;

import app.logging.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.worker.AudioInputWorker;

/**
 * Uses DialogStepManager or a sub type thereof to
 * orchestrate STT recognition with audio buffering, score report etc.
 *
 */
public class SpeakingDialogFlowManager {

	private static final String TAG = "SP_ST SpeakingDialogFlowManager";

	protected final DialogScreen host;
	protected final UnitNode course;
	protected final int totalSteps;
	/**
	 * A 1-based number for the current step. The flow thread increments it after each completed
	 * step.
	 */
	protected int stepCount=1;
	boolean running=true;
	protected AudioInputWorker audioInput;
	DialogHost stepManager;

	/**
	 * audioInput stays null until start runs, so the check covers a cancel before start.
	 */
	void stopAudioSaving() {
		if (audioInput != null) audioInput.stopSaving();
	}

	public SpeakingDialogFlowManager(final DialogScreen host, final long unitId) {
		this.host=host;
		course = UnitProvider.getInstance().getUnitData(unitId);
		// Follows the first user option of each node from LiveSession.unitCatalog until a node has
		// no options. For example, two answerable nodes and then a device-only node give 1+2 = 3.
		// A null catalog gives 1.
		int myTotalSteps = 1;
		DialogNodeDeviceSide unit = LiveSession.unitCatalog;
		while (unit!=null) {
			DialogNodeUserSide[] sides = unit.userOptions;
			if (sides==null || sides.length==0) unit = null;
			else {
				unit = sides[0].nextNode;
				++myTotalSteps;
			}
		}
		totalSteps = myTotalSteps;
	}

	protected DialogStepManager createStepManager(int totalSteps, int stepNumber) {
		// provided by subclasses
		throw null;
	}

	protected DialogNodeDeviceSide nextUnit(UnitInfo score) {
		// The next node is the one behind the user option recorded in the score.
		return score.unit.nextNode;
	}

	public void cancel() {
		// Cleared before cancel so the flow thread does not start another step.
		running = false;
		Logger.debug(TAG, "**************   Cancel flow requested ********************");
		if (stepManager != null)
			stepManager.cancel();
		stopAudioSaving();
	}

	public void start() {
		// running is set before the thread starts so that its loop condition holds.
		this.running = true;
		audioInput = TrainerApplication.getAudioInput();
		(new SessionFlowThread(this)).start();
	}
}
