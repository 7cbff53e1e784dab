/*
 * Copies the id of each array resource from R.array into a public static field of the same name,
 * set once in the static initializer.
 */
package com.velbetec.speechtrainer;

/**
 * The fields are blank finals assigned in the static block rather than constant expressions, so
 * callers read them when this class initializes instead of having them inlined, and they cannot
 * serve as switch case labels.
 */
@SuppressWarnings("UnusedDeclaration")
public final class ArrayResourceIds {

    public static final int auto_download_units_option_names;
    public static final int auto_download_units_option_values;
    public static final int crash_report_emails;
    public static final int feedback_emails;

    public static final int lms_addresses_names;
    public static final int lms_addresses_values;
    public static final int practice_days_interval_names;
    public static final int practice_days_intervals_values;
    public static final int sip_addresses_names;
    public static final int sip_addresses_values;
    public static final int splash_progress_texts;

    public static final int supported_locale_ids;
    public static final int test_devices;

    /**
     * One array id per billing service, plus billing_service_mapping; each field holds only the
     * resource id, and the arrays themselves are read through a Context's resources.
     */
    public static final int billing_service_alipay;
    public static final int billing_service_amazon;
    public static final int billing_service_bluevia;
    public static final int billing_service_fortumo;
    public static final int billing_service_greece_dt;
    public static final int billing_service_india;
    public static final int billing_service_inplat;
    public static final int billing_service_market;
    public static final int billing_service_paypal;
    public static final int billing_service_playstore;
    public static final int billing_service_playstore_deutschetelekom;
    public static final int billing_service_playstore_k12;
    public static final int billing_service_playstore_sony;
    public static final int billing_service_playstore_spec;
    public static final int billing_service_romania_dt;
    public static final int billing_service_samsung;
    public static final int billing_service_telkomsel;
    public static final int billing_service_turkcell;
    public static final int billing_service_mapping;

    static {
        // Each field must be assigned exactly once here; a field declared above but left out, or
        // assigned twice, is a compile error for a blank final.
        crash_report_emails = R.array.crash_report_emails;
        auto_download_units_option_names = R.array.auto_download_units_option_names;
        auto_download_units_option_values = R.array.auto_download_units_option_values;

        feedback_emails = R.array.feedback_emails;

        lms_addresses_names = R.array.lms_addresses_names;
        lms_addresses_values = R.array.lms_addresses_values;

        practice_days_interval_names = R.array.practice_days_interval_names;
        practice_days_intervals_values = R.array.practice_days_intervals_values;

        sip_addresses_names = R.array.sip_addresses_names;
        sip_addresses_values = R.array.sip_addresses_values;
        splash_progress_texts = R.array.splash_progress_texts;

        supported_locale_ids  = R.array.supported_locale_ids;
        test_devices = R.array.test_devices;

        // Billing services
        billing_service_alipay = R.array.billing_service_alipay;
        // The assignment order does not matter; only the one-to-one pairing of each field with the
        // R.array entry of the same name does.
        billing_service_amazon = R.array.billing_service_amazon;
        billing_service_bluevia = R.array.billing_service_bluevia;
        billing_service_fortumo = R.array.billing_service_fortumo;
        billing_service_greece_dt = R.array.billing_service_greece_dt;
        billing_service_india = R.array.billing_service_india;
        billing_service_inplat = R.array.billing_service_inplat;
        billing_service_market = R.array.billing_service_market;
        billing_service_paypal = R.array.billing_service_paypal;
        billing_service_playstore = R.array.billing_service_playstore;
        billing_service_playstore_deutschetelekom = R.array.billing_service_playstore_deutschetelekom;
        billing_service_playstore_k12 = R.array.billing_service_playstore_k12;
        billing_service_playstore_sony = R.array.billing_service_playstore_sony;
        billing_service_playstore_spec = R.array.billing_service_playstore_spec;
        billing_service_romania_dt = R.array.billing_service_romania_dt;
        billing_service_samsung = R.array.billing_service_samsung;
        billing_service_telkomsel = R.array.billing_service_telkomsel;
        billing_service_turkcell = R.array.billing_service_turkcell;
        billing_service_mapping = R.array.billing_service_mapping;
    }
}
