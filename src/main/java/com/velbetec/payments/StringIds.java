/*
 * Int constants that name string resources. BillingServiceProvider and PurchaseButtonTask pass
 * some of them to Resources or Activity lookups, which turn the ID into the configured text at run
 * time. An ID with no matching resource makes getString or getText throw
 * Resources.NotFoundException. As static final ints with constant initializers, they are inlined
 * into each class that reads them when it is compiled. Changing a value here without recompiling
 * those classes leaves them looking up the old ID.
 */
package com.velbetec.payments;

public final class StringIds
{
public static final int	alipay_notify_url	= 0x7f0c0036;
public static final int	amazon_store_url_format	= 0x7f0c0038;
public static final int	analytics_commerce_tracking_id	= 0x7f0c0039;
public static final int	analytics_tracking_id	= 0x7f0c003c;
public static final int	billing_alipay_class	= 0x7f0c005e;
public static final int	billing_amazon_class	= 0x7f0c005f;
public static final int	billing_bluevia_class	= 0x7f0c0060;
public static final int	billing_fortumo_class	= 0x7f0c0061;
public static final int	billing_greece_dt_class	= 0x7f0c0062;
public static final int	billing_india_class	= 0x7f0c0063;
public static final int	billing_inplat_class	= 0x7f0c0064;
/**
 * Resolved with getString during BillingServiceProvider.initialize. Its text is the name of a
 * public no-argument method that getMethod looks up on each mapped provider class and that invoke
 * calls with a null receiver, so it must name a static method that returns the provider instance.
 * A class without that method is logged through NoSuchMethodException, its biller ID never enters
 * the map, and get then returns null for that ID.
 */
public static final int	billing_instance_getter	= 0x7f0c0065;
public static final int	billing_market_class	= 0x7f0c0066;
public static final int	billing_paypal_class	= 0x7f0c0067;
public static final int	billing_playstore_class	= 0x7f0c0068;
public static final int	billing_playstore_dt_class	= 0x7f0c0069;
public static final int	billing_playstore_k12_class	= 0x7f0c006a;
public static final int	billing_playstore_sony_class	= 0x7f0c006b;
public static final int	billing_playstore_spec_class	= 0x7f0c006c;
public static final int	billing_romania_dt_class	= 0x7f0c006d;
public static final int	billing_samsung_class	= 0x7f0c006e;
public static final int	billing_service_default_id	= 0x7f0c006f;
public static final int	billing_service_id	= 0x7f0c0070;
public static final int	billing_service_id_alipay	= 0x7f0c0071;
public static final int	billing_service_id_amazon	= 0x7f0c0072;
public static final int	billing_service_id_bluevia	= 0x7f0c0073;
public static final int	billing_service_id_fortumo	= 0x7f0c0074;
public static final int	billing_service_id_greece_dt	= 0x7f0c0075;
public static final int	billing_service_id_india	= 0x7f0c0076;
public static final int	billing_service_id_inplat	= 0x7f0c0077;
public static final int	billing_service_id_market	= 0x7f0c0078;
public static final int	billing_service_id_paypal	= 0x7f0c0079;
public static final int	billing_service_id_playstore	= 0x7f0c007a;
public static final int	billing_service_id_playstore_dt	= 0x7f0c007b;
public static final int	billing_service_id_playstore_k12	= 0x7f0c007c;
public static final int	billing_service_id_playstore_sony	= 0x7f0c007d;
public static final int	billing_service_id_playstore_spec	= 0x7f0c007e;
public static final int	billing_service_id_romania_dt	= 0x7f0c007f;
public static final int	billing_service_id_samsung	= 0x7f0c0080;
public static final int	billing_service_id_telkomsel	= 0x7f0c0081;
public static final int	billing_service_id_turkcell	= 0x7f0c0082;
public static final int	billing_telkomsel_class	= 0x7f0c0083;
public static final int	billing_turkcell_class	= 0x7f0c0084;
public static final int	blue_via_buy_button_text	= 0x7f0c0085;
public static final int	bluevia_app_id	= 0x7f0c0086;
public static final int	bluevia_testing_key	= 0x7f0c0087;
public static final int	bluevia_testing_secret	= 0x7f0c0088;
public static final int	buy_available_soon_text	= 0x7f0c008d;
public static final int	buy_requires_creds_message	= 0x7f0c009c;
public static final int	buy_requires_creds_title	= 0x7f0c009d;
public static final int	client_id	= 0x7f0c00c8;
public static final int	common_google_play_services_enable_button	= 0x7f0c00e4;
public static final int	common_google_play_services_enable_text	= 0x7f0c00e5;
public static final int	common_google_play_services_enable_title	= 0x7f0c00e6;
public static final int	common_google_play_services_install_button	= 0x7f0c00e7;
public static final int	common_google_play_services_install_text	= 0x7f0c00e8;
public static final int	common_google_play_services_install_title	= 0x7f0c00e9;
public static final int	common_google_play_services_notification_channel_name	= 0x7f0c00ea;
public static final int	common_google_play_services_notification_ticker	= 0x7f0c00eb;
public static final int	common_google_play_services_unknown_issue	= 0x7f0c00ec;
public static final int	common_google_play_services_unsupported_text	= 0x7f0c00ed;
public static final int	common_google_play_services_update_button	= 0x7f0c00ee;
public static final int	common_google_play_services_update_text	= 0x7f0c00ef;
public static final int	common_google_play_services_update_title	= 0x7f0c00f0;
public static final int	common_google_play_services_updating_text	= 0x7f0c00f1;
public static final int	common_google_play_services_wear_update_text	= 0x7f0c00f2;
public static final int	common_open_on_phone	= 0x7f0c00f3;
public static final int	common_signin_button_text	= 0x7f0c00f4;
public static final int	common_signin_button_text_long	= 0x7f0c00f5;
public static final int	could_not_get_approval_from_lms_title	= 0x7f0c00ff;
public static final int	market_billing_not_supported_message	= 0x7f0c01dc;
public static final int	market_billing_not_supported_title	= 0x7f0c01dd;
public static final int	market_buy_plan	= 0x7f0c01de;
public static final int	market_cancel_buy_plan	= 0x7f0c01df;
public static final int	market_cannot_connect_message	= 0x7f0c01e0;
public static final int	market_cannot_connect_title	= 0x7f0c01e1;
public static final int	market_help_url	= 0x7f0c01e2;
public static final int	market_item_to_buy_name	= 0x7f0c01e3;
public static final int	market_item_to_buy_price	= 0x7f0c01e4;
public static final int	market_item_to_buy_sub_title	= 0x7f0c01e5;
public static final int	market_item_to_buy_title	= 0x7f0c01e6;
public static final int	market_learn_more_button	= 0x7f0c01e7;
public static final int	market_store_url_format	= 0x7f0c01e8;
public static final int	mixpanel_toekn	= 0x7f0c01e9;
public static final int	paypal_buy_app_id	= 0x7f0c0220;
public static final int	paypal_buy_recipient	= 0x7f0c0221;
public static final int	paypal_buy_sandbox_app_id	= 0x7f0c0222;
public static final int	paypal_buy_sandbox_recipient	= 0x7f0c0223;
public static final int	paypal_loading	= 0x7f0c0224;
public static final int	paypal_merchant_name	= 0x7f0c0225;
public static final int	paypal_payment_approval_wait_message	= 0x7f0c0226;
public static final int	paypal_payment_approval_wait_title	= 0x7f0c0227;
public static final int	paypal_payment_description	= 0x7f0c0228;
public static final int	paypal_payment_form_title	= 0x7f0c0229;
/**
 * Read with getText, so the message can keep styled text. PurchaseButtonTask uses it as the
 * message of the progress dialog it stores in the provider's mSpinner field, with an empty string
 * as the title.
 */
public static final int	purchase_spinner_text	= 0x7f0c0250;
public static final int	samsung_item_group_id	= 0x7f0c028d;
public static final int	samsung_store_url_format	= 0x7f0c028e;
public static final int	samsung_transaction_id_key	= 0x7f0c028f;
/**
 * Names the default SharedPreferences key that getUseSandboxPreferenceValue reads. When nothing is
 * stored under that key, the boolean resource ConfigIds.sandbox_use_default is returned instead.
 * Changing this resource's text hides values saved under the old key, so the default applies
 * again.
 */
public static final int	sandbox_use_key	= 0x7f0c0290;
public static final int	sdp_authorization_url	= 0x7f0c0296;
public static final int	select_plan_to_buy	= 0x7f0c0299;
public static final int	status_bar_notification_info_overflow	= 0x7f0c02f6;
public static final int	turkcell_application_id	= 0x7f0c0314;
}
