/*
 * Holds a fixed int for each named array. These cover download and practice-interval options,
 * billing services, address lists, email lists, locale ids and test devices. Callers refer to an
 * array by its constant name.
 */
package com.velbetec.speechtrainer.sp_new_client;

public final class R$array {
    public static final int auto_download_units_option_names = 2130837504;
    public static final int auto_download_units_option_values = 2130837505;
    /**
     * One constant per billing service, with billing_service_mapping kept alongside them as its
     * own entry.
     */
    public static final int billing_service_alipay = 2130837506;
    public static final int billing_service_amazon = 2130837507;
    public static final int billing_service_bluevia = 2130837508;
    public static final int billing_service_fortumo = 2130837509;
    public static final int billing_service_greece_dt = 2130837510;
    public static final int billing_service_india = 2130837511;
    public static final int billing_service_inplat = 2130837512;
    public static final int billing_service_mapping = 2130837513;
    public static final int billing_service_market = 2130837514;
    public static final int billing_service_paypal = 2130837515;
    public static final int billing_service_playstore = 2130837516;
    public static final int billing_service_playstore_deutschetelekom = 2130837517;
    public static final int billing_service_playstore_k12 = 2130837518;
    public static final int billing_service_playstore_sony = 2130837519;
    public static final int billing_service_playstore_spec = 2130837520;
    public static final int billing_service_romania_dt = 2130837521;
    public static final int billing_service_samsung = 2130837522;
    public static final int billing_service_telkomsel = 2130837523;
    public static final int billing_service_turkcell = 2130837524;
    public static final int crash_report_emails = 2130837525;
    public static final int feedback_emails = 2130837526;
    public static final int indian_mcc = 2130837527;
    /**
     * Name lists and value lists are separate constants, as with lms_addresses_names and
     * lms_addresses_values.
     */
    public static final int lms_addresses_names = 2130837528;
    public static final int lms_addresses_values = 2130837529;
    public static final int native_languages_list = 2130837530;
    public static final int practice_days_interval_names = 2130837531;
    public static final int practice_days_intervals_values = 2130837532;
    public static final int sip_addresses_names = 2130837533;
    public static final int sip_addresses_values = 2130837534;
    public static final int splash_progress_texts = 2130837536;
    public static final int supported_locale_ids = 2130837537;
    public static final int test_devices = 2130837538;
}
