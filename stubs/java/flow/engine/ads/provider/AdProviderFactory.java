// Stand-in for the ad network's interstitial provider: no ad network is reachable here, so the ads it creates never load.
package flow.engine.ads.provider;

import android.app.Activity;

import flow.engine.ads.display.AdDisplay;

public class AdProviderFactory {

    private final String adId;

    public AdProviderFactory(String adId) {
        this.adId = adId;
    }

    public Ad createAd(Activity context) {
        return createAd(context, adId);
    }

    public Ad createAd(Activity context, String adId) {
        return new UnfilledAd();
    }

    private static class UnfilledAd implements Ad {
        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void setListener(AdListener listener) {
        }

        @Override
        public void setDisplay(AdDisplay display) {
        }

        @Override
        public void show() {
        }
    }
}
