package com.velbetec.speechtrainer.worker;

/**
 * Common contract for background workers whose liveness can be polled.
 */
public interface Worker {

    /**
     * Listener for when worker is stopped.
     */
    public static interface OnStoppedListener {
        public void onStopped();
    }

    /**
     * Check is worker is currently running.
     * @return  {@code true} if the worker is running, otherwise {@code false.}
     */
    public boolean isRunning();

}
