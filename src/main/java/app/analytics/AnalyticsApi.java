/*
 * Declares the analytics operations the app calls: screen and product tracking, user id
 * assignment, and one log method per event category, each taking an Event with an optional label
 * and numeric value.
 */
package app.analytics;

import app.tracking.event.Event;

import java.math.BigDecimal;

public interface AnalyticsApi {

  void trackScreen(String screenName);

  void logSettings(Event event, String label, Long value);

  void logLevel(Event event, String label, Long value);

  /**
   * Unlike the other log methods it takes an id in place of a label and value.
   */
  void logDebug(Event event, Long id);

  void trackPurchaseItem(String name, String transId);

  void logCatalog(Event event, String label, Long value);

  void logPurchase(Event event, String label, Long value);

  void logCatalogPremium(Event event, String label, Long value);

  void logUserProfile(Event event, String label, Long value);

  void logQuiz(Event event, String label, Long value);

  void logMisc(Event event, String label, Long value);

  void logLearn(Event event, String label, Long value);

  void logShop(Event event, String label, Long value);

  void trackProductView(long id, String name);

  void trackPurchase(long id, String name, String brand, BigDecimal price, String currency);

  void setUserId(String userId);
}
