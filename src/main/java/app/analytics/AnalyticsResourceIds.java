/*
 * Holds integer Android resource ids for the analytics code, passed to Resources.getString to read
 * the values behind them. GoogleAnalyticsTracker reads its two tracking ids as strings through
 * analytics_tracking_id and analytics_commerce_tracking_id.
 */
package app.analytics;

public final class AnalyticsResourceIds {

  /**
   * This and analytics_tracking_id are assigned in the static block rather than at declaration, so
   * they are not compile-time constants and reads go through this class at run time instead of
   * being inlined into callers.
   */
  public static final int analytics_commerce_tracking_id;

  public static final int analytics_tracking_id;

  public static final int common_google_play_services_enable_button = 2131493092;

  public static final int common_google_play_services_enable_text = 2131493093;

  public static final int common_google_play_services_enable_title = 2131493094;

  public static final int common_google_play_services_install_button = 2131493095;

  public static final int common_google_play_services_install_text = 2131493096;

  public static final int common_google_play_services_install_title = 2131493097;

  public static final int common_google_play_services_notification_channel_name = 2131493098;

  public static final int common_google_play_services_notification_ticker = 2131493099;

  public static final int common_google_play_services_unknown_issue = 2131493100;

  public static final int common_google_play_services_unsupported_text = 2131493101;

  public static final int common_google_play_services_update_button = 2131493102;

  public static final int common_google_play_services_update_text = 2131493103;

  public static final int common_google_play_services_update_title = 2131493104;

  public static final int common_google_play_services_updating_text = 2131493105;

  public static final int common_google_play_services_wear_update_text = 2131493106;

  public static final int common_open_on_phone = 2131493107;

  public static final int common_signin_button_text = 2131493108;

  public static final int common_signin_button_text_long = 2131493109;

  public static final int mixpanel_toekn = 2131493353;

  public static final int status_bar_notification_info_overflow = 2131493622;

  static {
    analytics_commerce_tracking_id = 2131492921;
    analytics_tracking_id = 2131492924;
  }
}
