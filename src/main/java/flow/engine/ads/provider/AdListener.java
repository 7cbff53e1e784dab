package flow.engine.ads.provider;

/**
 * Told when an ad has loaded or failed to load.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();
}
