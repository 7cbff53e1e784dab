/*
 * Runs computeOnUiThread on an activity's UI thread and blocks the calling thread until
 * UiTaskRunner stores the result and notifies.
 */
package app.ui;

import android.app.Activity;

public abstract class BlockingUiTask {
    Object result = null;

    public Object runAndWait(Activity activity) {
        final Object lock = new Object();
        // Holding the lock while posting stops the notify from arriving before wait.
        synchronized (lock) {
            activity.runOnUiThread(
                new UiTaskRunner(this, activity, lock)
            );
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    protected abstract Object computeOnUiThread(Activity activity);
}
