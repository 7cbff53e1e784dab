/*
 * A singleton that starts the banners and purchase plans requests against the trainer REST
 * endpoint and holds the state their callbacks use. Each request method stores a listener and then
 * calls the matching fetch method. The fetch method wraps this service in a new callback and sends
 * the request through its own adapter. The callback later reads that adapter's converter for the
 * raw text, and it notifies and clears the listener.
 */
package com.velbetec.speechtrainer.sp_base.web;

import android.content.Context;

import app.core.config.server.ServerConfig;
import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.unit.v4.pojos.PojoConverter;

import retrofit.RestAdapter;

public class SpWebService {

    /**
     * Log tag that both callbacks share.
     */
    static final String TAG = "e";

    private static SpWebService INSTANCE = new SpWebService();
    /**
     * Built once when the singleton is created, so a later change to the base URL is not picked
     * up.
     */
    private final String endpoint = ServerConfig.getInstance().getBaseUrl() + "/services/trainer_rest";
    /**
     * Package-visible so the callbacks can read the raw text of the reply this converter parsed.
     */
    PojoConverter bannersConverter = new PojoConverter(BannerListMetadata.class);
    PojoConverter plansConverter = new PojoConverter(PurchasePlan.class);

    private SpApi api;
    /**
     * A separate adapter for each reply type lets each type pass through its own converter.
     */
    private RestAdapter bannersAdapter = new RestAdapter.Builder()
            .setEndpoint(endpoint)
            .setConverter(bannersConverter)
            .build();

    private RestAdapter plansAdapter = new RestAdapter.Builder()
            .setEndpoint(endpoint)
            .setConverter(plansConverter)
            .build();

    // The interfaces to call
    BannersListener bannersListener;
    /**
     * Set by the request methods. A new request replaces the listener of a pending one, so only
     * the latest listener is notified.
     */
    PurchasePlansListener purchasePlansListener;

    private SpWebService() {
    }

    /**
     * Get the shared instance of the web service component
     *
     * @return the shared instance of the web service component
     */
    public static SpWebService getInstance() {
        return INSTANCE;
    }

    public void fetchPurchasePlans(final Context context) {
        // Get the session id
        final String sessionId = TrainerApplication.getSpeechEngine().getRegion();
        final String billerId = TrainerApplication.getStorage().getBillingServiceId(context);
        Logger.debug(TAG, String.format("Using session ID: %s, billerId: %s", sessionId, billerId));
        final PurchasePlansCallback purchasePlansCallback = new PurchasePlansCallback(this);
        api = plansAdapter.create(SpApi.class);
        // Both flag parameters are sent as the string "true".
        api.getPurchasePlans(sessionId, "true", billerId, "true", purchasePlansCallback);
    }

    public void requestPurchasePlans(final Context context,
                                     final PurchasePlansListener purchasePlansListener) {
        Logger.debug(TAG, "Requesting purchase plans");
        // The listener is stored before the request starts so the callback can find it.
        this.purchasePlansListener = purchasePlansListener;
        fetchPurchasePlans(context);
    }

    public void requestBanners(final BannersListener bannersListener) {
        Logger.debug(TAG, "Requesting banners");
        this.bannersListener = bannersListener;
        fetchBanners();
    }

    public void fetchBanners() {
        // Get the session id
        final String sessionId = TrainerApplication.getSpeechEngine().getRegion();
        final BannersCallback bannersCallback = new BannersCallback(this);
        api = bannersAdapter.create(SpApi.class);
        api.getBannersListMetadata(sessionId, bannersCallback);
    }
}
