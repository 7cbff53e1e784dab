package com.velbetec.speechtrainer.dialog;

import app.logging.Logger;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.UnitInfo;

class SessionFlowThread extends Thread {

	private static final String TAG = "SP_ST SpeakingDialogFlowManager";

	final SpeakingDialogFlowManager flow;

	SessionFlowThread(SpeakingDialogFlowManager mgr) {
		flow = mgr;
	}

	@Override
	public void run() {
		// The loop ends when no unit remains or cancel() clears running.
		while (LiveSession.unitCatalog != null && flow.running) {
			final Object lock = new Object();
			// The lock is held before posting, so the notify from the UI task cannot come before
			// the wait.
			synchronized (lock) {
				flow.host.postToUi(new PrepareStepTask(this, lock));
				try {
					// waits until the step manager has been created on the UI
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Blocks until this step is finished.
			UnitInfo score = flow.stepManager.runStep();

			if (flow.stepManager.isSkipped()) {
				Logger.info(TAG, "User pressed Skip!");
			}
			if (score == null || flow.stepManager.isCancelled()) {
				if (null == score && null != LiveSession.unitCatalog){
					DialogNodeUserSide[] userSides = LiveSession.unitCatalog.userOptions;
					// A final node with no user options counts as a completed step and ends the
					// flow on to the next stage.
					if(userSides == null || userSides.length == 0) {
						//the last unit just animates, does not ask for input.
						++flow.stepCount;
						LiveSession.unitCatalog = null;
						flow.host.finishFlow(false);
						continue;
					}
				}
				LiveSession.unitCatalog = null;
				flow.host.finishFlow(true);
			} else {
				LiveSession.instance.addScore(score);
				// Prepare the next task in the flow (might be an advance to the next system-only part)
				++flow.stepCount;
				LiveSession.unitCatalog = flow.nextUnit(score);
				try {
					// Short pause between steps before moving on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (LiveSession.unitCatalog != null && flow.running) {
					Logger.info(TAG, "Moving to next session step.");
				} else {
					Logger.info(TAG,"No more steps left in session.");
					// A natural end goes on to the next stage; a cancelled flow goes back to the unit menu.
					flow.host.finishFlow(!flow.running);
				}
			}
		}
		flow.stopAudioSaving();
	}
}
