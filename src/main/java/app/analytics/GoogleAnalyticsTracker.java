/*
 * Sends app analytics to Google Analytics through one process-wide instance. Callers obtain it
 * from getInstance or getInstanceForTrackingId, and the first of those calls fixes the tracking
 * ids. Each log* method pairs a fixed EventCategory with the caller's event and passes through
 * sendEvent and sendHit to the global tracker, while the track* methods build screen-view hits
 * carrying product data. Trackers are created lazily by getTracker and cached per TrackerType, and
 * the stored user id is copied onto them as "&uid" before sends and when setUserId runs.
 */
package app.analytics;

import static app.analytics.AnalyticsResourceIds.analytics_commerce_tracking_id;
import static app.analytics.AnalyticsResourceIds.analytics_tracking_id;

import android.content.Context;

import app.tracking.event.Event;
import app.tracking.event.EventCategory;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

public class GoogleAnalyticsTracker implements AnalyticsApi {

  /**
   * Selects the id getTracker uses: GLOBAL_TRACKER takes globalTrackingId and ECOMMERCE_TRACKER
   * takes commerceTrackingId; every send in this class goes through GLOBAL_TRACKER.
   */
  public enum TrackerType {
    GLOBAL_TRACKER, ECOMMERCE_TRACKER
  }

  private GoogleAnalytics analytics;
  /**
   * Shared by both static factories, which synchronize on the class so only one instance is built;
   * once set it is returned unchanged.
   */
  private static AnalyticsApi instance;

  private String globalTrackingId;
  private String commerceTrackingId;
  /**
   * Null until setUserId is called; while null, no "&uid" value is written onto any tracker.
   */
  private String userId;

  /**
   * Holds at most one Tracker per TrackerType, filled lazily by getTracker under this instance's
   * lock.
   */
  private HashMap<TrackerType, Tracker> trackers;

  /**
   * Reads both tracking ids from string resources, using the ids in AnalyticsResourceIds.
   */
  private GoogleAnalyticsTracker(final Context context) {
    this(context, context.getResources().getString(analytics_tracking_id),
        context.getResources().getString(analytics_commerce_tracking_id));
  }

  private GoogleAnalyticsTracker(final Context context, final String globalTrackingId,
      final String commerceTrackingId) {

    trackers = new HashMap<>();
    this.globalTrackingId = globalTrackingId;
    this.commerceTrackingId = commerceTrackingId;

    // No tracker is created here; getTracker builds them from this GoogleAnalytics object on first
    // use.
    analytics = GoogleAnalytics.getInstance(context);
  }

  /**
   * Returns the singleton instance of the {@code GoogleAnalyticsTracker}.
   *
   * @param context the application context.
   * @return the singleton instance of the {@code GoogleAnalyticsTracker}.
   */
  public static synchronized AnalyticsApi getInstance(final Context context) {
    if (instance == null) {
      instance = new GoogleAnalyticsTracker(context);
    }

    return instance;
  }

  /**
   * Returns the singleton instance of the {@code GoogleAnalyticsTracker}.
   *
   * @param context the application context.
   * @return the singleton instance of the {@code GoogleAnalyticsTracker}.
   */
  public static synchronized AnalyticsApi getInstanceForTrackingId(final Context context,
      final String trackingId) {
    // The trackingId argument only matters when no instance exists yet; otherwise the existing
    // instance, with whatever ids it was built with, is returned.
    if (instance == null) {
      instance = new GoogleAnalyticsTracker(context, trackingId,
          context.getResources().getString(analytics_commerce_tracking_id));
    }

    return instance;
  }

  private Tracker getTracker(final TrackerType trackerType) {
    Tracker tracker;

    synchronized (this) {
      // The first request for a type creates its tracker, and the put runs even if tracker stayed
      // null, so a type is never built twice.
      if (!trackers.containsKey(trackerType)) {
        tracker = null;

        if (trackerType.equals(TrackerType.GLOBAL_TRACKER)) {
          tracker = analytics.newTracker(globalTrackingId);
        } else if (trackerType.equals(TrackerType.ECOMMERCE_TRACKER)) {
          tracker = analytics.newTracker(commerceTrackingId);
        }

        trackers.put(trackerType, tracker);
      }

      tracker = trackers.get(trackerType);
    }

    return tracker;
  }

  /**
   * Copies userId onto each tracker created so far; trackers created afterwards don't get it from
   * this call.
   */
  private void applyUserId() {
    if (userId != null) {
      final Collection<Tracker> gatTrackers = trackers.values();
      for (Tracker gatTracker : gatTrackers) {
        if (gatTracker != null) {
          gatTracker.set("&uid", userId);
        }
      }
    }
  }

  private void sendEvent(final EventCategory category, final Event event, final String label,
      final Long value) {
    sendHit(category.toString(), event.toString(), label, value, null);
  }

  private void sendHit(final String category, final String action, final String label,
      final Long value, final Tracker customTracker) {
    // A null value is sent as 0; for example, logLevel(event, "3", null) yields an event with
    // label "3" and value 0.
    final Long argVal = value == null ? 0L : value;

    try {
      final HitBuilders.EventBuilder builder =
          new HitBuilders.EventBuilder();
      builder.setCategory(category);
      builder.setAction(action);
      builder.setLabel(label);
      builder.setValue(argVal.longValue());

      // sendEvent always passes null here, so the log* methods take the else branch.
      if (customTracker != null) {
        if (userId != null) {
          customTracker.set("&uid", userId);
        }

        customTracker.send(builder.build());
      } else {
        // Refreshes "&uid" on the cached trackers before sending on the global one.
        applyUserId();
        getTracker(TrackerType.GLOBAL_TRACKER).send(builder.build());
      }
    } catch (final Exception e) {
      e.getMessage();
    }
  }

  @Override public void trackProductView(final long id, final String name) {
    final Product product = new Product();
    product.setId(String.valueOf(id));
    product.setName(name);

    // The product goes into an impression list named "Shop" rather than into a product action.
    final HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
    builder.addImpression(product, "Shop");

    final Tracker gat = getTracker(TrackerType.GLOBAL_TRACKER);
    if (gat != null) {
      if (userId != null) {
        gat.set("&uid", userId);
      }

      // A screen name set on a tracker stays in place for later hits through it, such as log*
      // events, until another one is set.
      gat.setScreenName("PurchaseActivity");

      gat.send(builder.build());
    }
  }

  @Override
  public void trackPurchase(final long id, final String name, final String brand,
      final BigDecimal price, final String currency) {
    final Product prod = new Product();
    prod.setId(String.valueOf(id));
    prod.setName(name);
    prod.setPrice(price.doubleValue());
    prod.setQuantity(1);

    // The transaction id is a random long as text, possibly negative, so repeated calls for the
    // same item record distinct transactions.
    final String transId = String.valueOf(new Random().nextLong());
    final ProductAction trans = new ProductAction("purchase");
    trans.setTransactionId(transId);
    trans.setTransactionAffiliation("Play Store");
    // Revenue equals the single unit's price because quantity is fixed at 1; price must be
    // non-null for doubleValue.
    trans.setTransactionRevenue(price.doubleValue());

    final HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
    builder.addProduct(prod);
    builder.setProductAction(trans);

    final Tracker t = getTracker(TrackerType.GLOBAL_TRACKER);
    if (t != null) {
      if (userId != null) {
        t.set("&uid", userId);
      }

      t.set("&cu", "USD");
      t.setScreenName("transaction");
      t.send(builder.build());
    }
  }

  @Override public void logDebug(final Event event, final Long id) {
    // The id becomes the label and the value is sent as 0; id must be non-null.
    sendEvent(EventCategory.DL, event, id.toString(), null);
  }

  @Override public void logLevel(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.Level, event, label, value);
  }

  /**
   * Sends a bare screen view, and the screen name stays set on the global tracker for later hits.
   */
  @Override public void trackScreen(final String screenName) {
    Tracker gat = getTracker(TrackerType.GLOBAL_TRACKER);
    gat.setScreenName(screenName);
    gat.send((new HitBuilders.ScreenViewBuilder()).build());
  }

  @Override public void trackPurchaseItem(final String name, final String transId) {
    final Product item = (new Product());
    item.setName(name);

    // The transId string is passed as the ProductAction's action, and the product carries only a
    // name.
    final ProductAction trans = new ProductAction(transId);
    final HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
    builder.addProduct(item);
    builder.setProductAction(trans);

    final Tracker t = getTracker(TrackerType.GLOBAL_TRACKER);
    if (t != null) {
      if (userId != null) {
        t.set("&uid", userId);
      }
      t.setScreenName("PurchaseActivity");
      t.send(builder.build());
    }
  }

  @Override public void logMisc(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.MiscCategory, event, label, value);
  }

  @Override public void logCatalog(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.Catalog, event, label, value);
  }

  @Override public void logPurchase(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.Purchase, event, label, value);
  }

  @Override public void logQuiz(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.QuizCategory, event, label, value);
  }

  @Override public void logSettings(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.SettingsCategory, event, label, value);
  }

  @Override public void logLearn(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.LearnCategory, event, label, value);
  }

  @Override
  public void logCatalogPremium(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.CatalogPremium, event, label, value);
  }

  @Override public void logUserProfile(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.UserProfile, event, label, value);
  }

  @Override public void logShop(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.Shop, event, label, value);
  }

  /**
   * Stores the id for later sends and writes it at once onto trackers that already exist; passing
   * null stops further writes but leaves earlier values on those trackers.
   */
  @Override public void setUserId(final String userId) {
    this.userId = userId;
    applyUserId();
  }
}
