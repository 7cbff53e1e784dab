/*
 * Runnable posted to the UI thread by BlockingUiTask: it computes the owner's result, then wakes
 * the thread waiting on the shared lock.
 */
package app.ui;

import android.app.Activity;

class UiTaskRunner implements Runnable {
    final BlockingUiTask owner;
    final Activity activity;
    final Object lock;

    UiTaskRunner(BlockingUiTask owner, Activity activity, Object lock) {
        this.owner = owner;
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public void run() {
        owner.result = owner.computeOnUiThread(activity);
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
