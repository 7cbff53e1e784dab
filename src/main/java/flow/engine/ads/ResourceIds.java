/*
 * Holds resource identifiers as constant ints; this class only declares them and neither computes
 * nor checks any value.
 */
package flow.engine.ads;

public final class ResourceIds {
    public static final int admob_unit_id_interstitial_ad = 2131492911;
    public static final int app_name = 2131492933;
    public static final int common_google_play_services_unknown_issue = 2131493100;
    public static final int facebook_unit_id_interstitial_ad = 2131493210;

    /**
     * s1 to s7 take consecutive values, each exactly one more than the previous, from 2131493509
     * up to 2131493515.
     */
    public static final int s1 = 2131493509;
    public static final int s2 = 2131493510;
    public static final int s3 = 2131493511;
    public static final int s4 = 2131493512;
    public static final int s5 = 2131493513;
    public static final int s6 = 2131493514;
    public static final int s7 = 2131493515;
    public static final int status_bar_notification_info_overflow = 2131493622;

}
