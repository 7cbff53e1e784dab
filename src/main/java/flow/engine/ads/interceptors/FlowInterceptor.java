package flow.engine.ads.interceptors;

import android.content.Intent;

/**
 * Called before the engine launches a stage, with the launching activity's intent and the intent
 * about to be started, which it may change.
 */
public interface FlowInterceptor {
    /**
     * intentFrom may be null; Extra then copies nothing.
     */
    void intercept(Intent intentFrom, Intent intentTo);
}
