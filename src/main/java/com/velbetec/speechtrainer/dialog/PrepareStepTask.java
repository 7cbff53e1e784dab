/*
 * A Runnable that SessionFlowThread posts to the UI. It builds the flow's next step manager from
 * the step counts, then wakes the thread waiting on lock.
 */
package com.velbetec.speechtrainer.dialog;

class PrepareStepTask implements Runnable {

	final Object lock;
	final SessionFlowThread owner;

	PrepareStepTask(SessionFlowThread owner, Object lock) {
		this.owner = owner;
		this.lock = lock;
	}

	@Override
	public void run() {
		SpeakingDialogFlowManager flowManager = owner.flow;
		flowManager.stepManager = flowManager.createStepManager(flowManager.totalSteps, flowManager.stepCount);
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
