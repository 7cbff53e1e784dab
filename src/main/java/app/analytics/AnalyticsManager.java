/*
 * Fans each analytics call out to every registered tracker, all held in static state shared by the
 * whole process. One of the two init methods must run first: it fetches a GoogleAnalyticsTracker,
 * stores it as primaryTracker, registers it in the map under GOOGLE_ANALYTICS and sets the enabled
 * flag. Until then enabled stays false and the map is empty, so every tracking call does nothing.
 * The object from getInstance has no state of its own; its methods read the static fields, so all
 * callers see the same trackers and flag.
 */
package app.analytics;

import android.content.Context;

import app.tracking.event.Event;
import app.tracking.event.Provider;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Analytics Manager to track application events
 * Currently this only supports GoogleAnalytics
 */
public class AnalyticsManager implements AnalyticsApi {

    /**
     * Created lazily by getInstance; the private constructor makes this the only instance handed
     * out.
     */
    private static AnalyticsManager instance = null;
    /**
     * Tracker from the most recent init call; it can differ from the mapped tracker when init runs
     * more than once, see the containsKey check.
     */
    private static AnalyticsApi primaryTracker;
    /**
     * Maps each provider to the tracker that receives forwarded calls; as a HashMap, its iteration
     * order over several trackers is unspecified.
     */
    private static HashMap<Provider, AnalyticsApi> trackers;

    /**
     * Master switch read by every track and log method; false until an init call sets it, and
     * setUserId does not consult it.
     */
    private static boolean enabled;
    /**
     * Last non-null user id given to init; a null id leaves both this field and the tracker's id
     * unchanged.
     */
    private static String userId;

    static {
        trackers = new HashMap<Provider, AnalyticsApi>();
    }

    private AnalyticsManager() {
    }

    /**
     * Return the singleton instance of the AnalyticsManager
     */
    public synchronized static AnalyticsManager getInstance() {
        // The check and assignment run under the class lock taken by synchronized static, so two
        // threads cannot create two instances.
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Init tracking with the given user id and tracking id with the
     * flag telling whether the tracking is enabled or not
     */
    public static void initWithKey(final Context context, final String userId,
                                   final String trackingId,
                                   boolean enabled) {
        primaryTracker = GoogleAnalyticsTracker.getInstanceForTrackingId(context, trackingId);
        // A null user id is skipped rather than forwarded, so a previously set id stays in place.
        if (userId != null) {
            primaryTracker.setUserId(userId);
            AnalyticsManager.userId = userId;
        }
        // Only the first init registers a tracker; on later calls the existing entry is kept, so
        // forwarded events keep reaching the first-registered tracker even though primaryTracker
        // and its user id are replaced.
        if (!trackers.containsKey(Provider.GOOGLE_ANALYTICS)) {
            trackers.put(Provider.GOOGLE_ANALYTICS, primaryTracker);
        }
        // Assigned on every call, so a later init can switch tracking on or off.
        AnalyticsManager.enabled = enabled;
    }

    /**
     * Init tracking with the given user id with the flag telling whether the tracking
     * is enabled or not
     */
    public static void init(final Context context, final String userId,
                            boolean enabled) {
        primaryTracker = GoogleAnalyticsTracker.getInstance(context);
        if (userId != null) {
            primaryTracker.setUserId(userId);
            AnalyticsManager.userId = userId;
        }
        if (!trackers.containsKey(Provider.GOOGLE_ANALYTICS)) {
            trackers.put(Provider.GOOGLE_ANALYTICS, primaryTracker);
        }
        AnalyticsManager.enabled = enabled;
    }

    /**
     * Every track and log method below follows this pattern: nothing happens while enabled is
     * false, otherwise the call goes to each non-null tracker in the map with its arguments
     * unchanged.
     */
    @Override
    public void trackProductView(long productId, String productName) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                // Null values are skipped, so a provider mapped to null does not stop the loop
                // from reaching the others.
                if (tracker != null) {
                    tracker.trackProductView(productId, productName);
                }
            }
        }
    }

    /**
     * The price arrives as a BigDecimal and is passed on as is; no rounding or formatting happens
     * here.
     */
    @Override
    public void trackPurchase(long productId,
                              String brand,
                              String productName,
                              BigDecimal prize,
                              String currency) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.trackPurchase(productId, brand, productName, prize, currency);
                }
            }
        }
    }

    @Override
    public void logDebug(Event event, Long warning) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logDebug(event, warning);
                }
            }
        }
    }

    @Override
    public void logLevel(Event event, String action, Long levelId) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logLevel(event, action, levelId);
                }
            }
        }
    }

    @Override
    public void trackScreen(String screenName) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.trackScreen(screenName);
                }
            }
        }
    }

    @Override
    public void trackPurchaseItem(String itemName, String itemPrice) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.trackPurchaseItem(itemName, itemPrice);
                }
            }
        }
    }

    @Override
    public void logMisc(Event event, String action, Long label) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logMisc(event, action, label);
                }
            }
        }

    }

    @Override
    public void logCatalog(Event event, String action, Long label) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logCatalog(event, action, label);
                }
            }
        }
    }

    @Override
    public void logPurchase(Event event, String action, Long label) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logPurchase(event, action, label);
                }
            }
        }
    }

    @Override
    public void logQuiz(Event event, String action, Long value) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logQuiz(event, action, value);
                }
            }
        }
    }

    @Override
    public void logSettings(Event event, String action, Long value) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logSettings(event, action, value);
                }
            }
        }
    }

    @Override
    public void logLearn(Event event, String action, Long value) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logLearn(event, action, value);
                }
            }
        }
    }

    @Override
    public void logCatalogPremium(Event event, String action, Long label) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logCatalogPremium(event, action, label);
                }
            }
        }
    }


    @Override
    public void logUserProfile(Event event, String action, Long value) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logUserProfile(event, action, value);
                }
            }
        }
    }

    @Override
    public void logShop(Event event, String action, Long value) {
        if (enabled) {
            for (AnalyticsApi tracker : trackers.values()) {
                if (tracker != null) {
                    tracker.logShop(event, action, value);
                }
            }
        }
    }

    /**
     * Runs even while tracking is disabled and only reaches trackers already in the map; the
     * static userId field and primaryTracker, unless it is the mapped one, are left untouched.
     */
    @Override
    public void setUserId(String userId) {
        for (AnalyticsApi t : trackers.values()) {
            if (t != null) {
                t.setUserId(userId);
            }
        }
    }


}
