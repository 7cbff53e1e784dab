package app.analytics;

import static app.analytics.AnalyticsResourceIds.analytics_commerce_tracking_id;
import static app.analytics.AnalyticsResourceIds.analytics_tracking_id;

import android.content.Context;

import app.tracking.event.Event;
import app.tracking.event.EventCategory;

import com.google.android.gms.analytics.a.a_2;
import com.google.android.gms.analytics.a.b_2;
import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.f_2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

public class GoogleAnalyticsTracker implements AnalyticsApi {

  public enum TrackerType {
    GLOBAL_TRACKER, ECOMMERCE_TRACKER
  }

  private com.google.android.gms.analytics.a_2 analytics;
  /**
   * A single shared instance; whichever getInstance method runs first fixes the tracking ids.
   */
  private static AnalyticsApi instance;

  private String globalTrackingId;
  private String commerceTrackingId;
  private String userId;

  private HashMap<TrackerType, f_2> trackers;

  /**
   * Both ids are read from string resources.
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

    analytics = com.google.android.gms.analytics.a_2.a(context);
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
    if (instance == null) {
      instance = new GoogleAnalyticsTracker(context, trackingId,
          context.getResources().getString(analytics_commerce_tracking_id));
    }

    return instance;
  }

  /**
   * Trackers are created lazily, one per type, and cached even when null so creation is not
   * retried.
   */
  private f_2 getTracker(final TrackerType trackerType) {
    f_2 tracker;

    synchronized (this) {
      if (!trackers.containsKey(trackerType)) {
        tracker = null;

        if (trackerType.equals(TrackerType.GLOBAL_TRACKER)) {
          tracker = analytics.b(globalTrackingId);
        } else if (trackerType.equals(TrackerType.ECOMMERCE_TRACKER)) {
          tracker = analytics.b(commerceTrackingId);
        }

        trackers.put(trackerType, tracker);
      }

      tracker = trackers.get(trackerType);
    }

    return tracker;
  }

  /**
   * Only trackers already created get the id; the global tracker created later receives it in
   * sendHit instead.
   */
  private void applyUserId() {
    if (userId != null) {
      final Collection<f_2> gatTrackers = trackers.values();
      for (f_2 gatTracker : gatTrackers) {
        if (gatTracker != null) {
          gatTracker.a("&uid", userId);
        }
      }
    }
  }

  private void sendEvent(final EventCategory category, final Event event, final String label,
      final Long value) {
    sendHit(category.toString(), event.toString(), label, value, null);
  }

  /**
   * With customTracker null the hit goes to the global tracker after the user id is applied to
   * cached trackers.
   */
  private void sendHit(final String category, final String action, final String label,
      final Long value, final f_2 customTracker) {
    // A missing value is sent as 0.
    final Long argVal = value == null ? 0L : value;

    try {
      final com.google.android.gms.analytics.b_2 builder =
          new com.google.android.gms.analytics.b_2();
      builder.b(category);
      builder.a(action);
      builder.c(label);
      builder.a(argVal.longValue());

      if (customTracker != null) {
        if (userId != null) {
          customTracker.a("&uid", userId);
        }

        customTracker.a(builder.a());
      } else {
        applyUserId();
        getTracker(TrackerType.GLOBAL_TRACKER).a(builder.a());
      }
    } catch (final Exception e) {
      e.getMessage();
    }
  }

  @Override public void trackProductView(final long id, final String name) {
    final a_2 product = new a_2();
    product.a(String.valueOf(id));
    product.b(name);

    // The product is attached with the "Shop" action list.
    final c_2<d_2> builder = new d_2();
    builder.a(product, "Shop");

    final f_2 gat = getTracker(TrackerType.GLOBAL_TRACKER);
    if (gat != null) {
      if (userId != null) {
        gat.a("&uid", userId);
      }

      // Screen name is set before sending so the hit is attributed to it.
      gat.g("PurchaseActivity");

      gat.a(builder.a());
    }
  }

  @Override
  public void trackPurchase(final long id, final String name, final String brand,
      final BigDecimal price, final String currency) {
    final a_2 prod = new a_2();
    prod.a(String.valueOf(id));
    prod.b(name);
    // Price is converted to double; precision beyond double is lost.
    prod.a(price.doubleValue());
    // Quantity is fixed at one.
    prod.a(1);

    // The transaction id is random per call, so repeating a purchase never reuses an id.
    final String transId = String.valueOf(new Random().nextLong());
    final b_2 trans = new b_2("purchase");
    trans.b(transId);
    trans.a("Play Store");
    trans.a(price.doubleValue());

    final c_2<d_2> builder = new d_2();
    builder.a(prod);
    builder.a(trans);

    final f_2 t = getTracker(TrackerType.GLOBAL_TRACKER);
    if (t != null) {
      if (userId != null) {
        t.a("&uid", userId);
      }

      // Currency is always sent as USD; the currency argument is not used.
      t.a("&cu", "USD");
      t.g("transaction");
      t.a(builder.a());
    }
  }

  @Override public void logDebug(final Event event, final Long id) {
    // id must be non-null because toString is called on it; the value is sent as 0.
    sendEvent(EventCategory.DL, event, id.toString(), null);
  }

  @Override public void logLevel(final Event event, final String label, final Long value) {
    sendEvent(EventCategory.Level, event, label, value);
  }

  @Override public void trackScreen(final String screenName) {
    // Unlike the other methods this does not check for a null tracker or apply the user id.
    f_2 gat = getTracker(TrackerType.GLOBAL_TRACKER);
    gat.g(screenName);
    gat.a((new d_2()).a());
  }

  @Override public void trackPurchaseItem(final String name, final String transId) {
    final a_2 item = (new a_2());
    item.b(name);

    // transId is the action passed to the transaction constructor.
    final b_2 trans = new b_2(transId);
    final c_2<d_2> builder = new d_2();
    builder.a(item);
    builder.a(trans);

    final f_2 t = getTracker(TrackerType.GLOBAL_TRACKER);
    if (t != null) {
      if (userId != null) {
        t.a("&uid", userId);
      }
      t.g("PurchaseActivity");
      t.a(builder.a());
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
   * Setting null stops later hits adding "&uid" but leaves an id already set on trackers.
   */
  @Override public void setUserId(final String userId) {
    this.userId = userId;
    applyUserId();
  }
}
