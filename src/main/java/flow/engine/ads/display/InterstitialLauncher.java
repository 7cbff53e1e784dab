/*
 * Holds what is needed to start an activity until onAdClosed is called. It then starts the intent,
 * for a result when a request code was given, and finishes the launching activity if that was
 * requested.
 */
package flow.engine.ads.display;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the next stage once the interstitial ad shown before it is closed.
 */
public class InterstitialLauncher implements AdDisplay {

    private final Activity context;
    private final Intent intent;
    private final Integer requestCode;
    private final boolean finishAfterStart;

    public InterstitialLauncher(Activity context, Intent intent, Integer requestCode, boolean finishAfterStart) {
        this.context = context;
        this.intent = intent;
        this.requestCode = requestCode;
        this.finishAfterStart = finishAfterStart;
    }

    @Override
    public void onAdClosed() {
        // A null request code means a plain start. Any non-null value, including 0, asks for a
        // result.
        if (requestCode != null) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        if (finishAfterStart) {
            context.finish();
        }
    }
}
