/*
 * Video listener that ignores the about-to-end event and, when the video ends, wakes all threads
 * waiting on its owner's lock.
 */
package com.velbetec.speechtrainer.dialog;

class WaitReleaseListener implements VideoEventListener {
    final ShowStepWithLockRunnable owner;

    WaitReleaseListener(ShowStepWithLockRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoAboutToEnd() {
    }

    @Override
    public void onVideoEnded() {
        // notifyAll must hold the lock's monitor, or it throws IllegalMonitorStateException.
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }
}
