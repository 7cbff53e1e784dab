package flow.engine.ads.provider;

import flow.engine.ads.display.AdDisplay;

/**
 * An interstitial ad created by the ad provider factory.
 */
public interface Ad {
    boolean isLoaded();

    void setListener(AdListener listener);

    /**
     * The display is told when the shown ad is closed.
     */
    void setDisplay(AdDisplay display);

    void show();
}
