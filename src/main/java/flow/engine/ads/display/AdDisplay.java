package flow.engine.ads.display;

/**
 * Told when a shown interstitial ad is closed.
 */
public interface AdDisplay {
    /**
     * InterstitialLauncher starts the waiting stage from this call.
     */
    void onAdClosed();
}
