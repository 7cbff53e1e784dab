package com.velbetec.speechtrainer.worker;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

public abstract class WorkerBase implements Worker {

    // -- Threading related data:

    /**
     * Actual thread that can run the data.
     */
    private final WorkerThread thread;

    /**
     * Whether an endless loop of runCycle should continue or stop, set to {@code false} to make the thread to stop.
     */
    private boolean active = false;

    /**
     * Indicator is the worker is running.
     */
    private boolean running = false;

    /**
     * Optional listener for when the runnings end.
     */
    private OnStoppedListener stopListener;

    protected WorkerBase() {
        Logger.debug("SP_ST " + "WorkerBase", "Creating " + getWorkerName());
        // getWorkerName is a subclass method called from this constructor, before the subclass's
        // fields are initialized, so it must not depend on them.
        thread = new WorkerThread();
    }

    /**
     * Invoke the stop listener.
     */
    private void notifyStopped() {
        OnStoppedListener listener = stopListener;
        if (listener != null) {
            listener.onStopped();
        }
        // Runs on the worker thread after running has been cleared, so a listener sees isRunning()
        // as false.
        System.gc();
    }

    // -- Getters and Setters:

    /**
     * Set a listener to invoke when the thread is finished
     */
    public void setStopListener(OnStoppedListener stopListener) {
        this.stopListener = stopListener;
    }

    // --- Implementation overrides:

    @Override
    public final boolean isRunning() {
        return running;
    }

    // --- Inherited class overrides:

    protected abstract String getWorkerName();

    /**
     * Called on the worker thread when it ends.
     */
    protected abstract void onThreadEnd();

    /**
     * Inherited classes can override to initialize attributes after being created on the worker thread.
     */
    protected abstract void onThreadStart();

    protected void deactivate() {
        active = false;
    }

    /**
     * Whether an endless loop of runCycle should continue or stop.
     */
    protected boolean shouldContinue() {
        return active;
    }

    /**
     * Start the thread.
     */
    public void start() {
        Logger.debug("SP_ST " + "WorkerBase", "Starting " + getWorkerName());
        running = true;
        active = true;
        // A Thread can be started only once, so calling start a second time throws
        // IllegalThreadStateException.
        thread.start();
    }

    /**
     * Stop the thread (so that it will not run anymore looping over runCycle) and wait for it to end.
     */
    public void stop() {
        Logger.debug("SP_ST " + "WorkerBase", "Stopping " + getWorkerName());
        // This only asks the loop to stop. The join then waits for the current runCycle, which can
        // block for up to about 500 ms or one packet delay.
        active = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug("SP_ST " + "WorkerBase", "Stopped " + getWorkerName());
    }

    // --- Abstract class implementation:

    protected abstract void runCycle();

    /**
     * Internal worker thread that runs runCycle in a loop while the worker should continue.
     */
    private class WorkerThread extends Thread {

        // --- Thread implementation overrides:

        @Override
        public void run() {
            super.run();
            try {
                if (TrainerApplication.getSettings().isDebugLogEnabled()) {
                    Logger.debug("SP_ST " + "WorkerBase", "Starting worker thread: " + getWorkerName());
                }
                onThreadStart();
                while (shouldContinue()) {
                    runCycle();
                }
            } finally {
                try {
                    if (TrainerApplication.getSettings().isDebugLogEnabled()) {
                        Logger.debug("SP_ST " + "WorkerBase", "Worker thread ended: " + getWorkerName());
                    }
                    // onThreadEnd failures are caught so that running is always cleared and the
                    // listener always notified, even after runCycle throws.
                    onThreadEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                running = false;
                notifyStopped();
            }
        }
    }
}
