/*
 * Gives readable names to fixed int ids of string resources, so a caller can pass a name such as
 * cancel instead of the bare number 2131493028. Every member is a public static final int set from
 * a literal, so each is a compile-time constant that the Java compiler copies into every class
 * that reads it. Reading one of them does not even initialize this class. There is no mutable
 * state, no method and no call order to respect. Declarations run in strictly ascending order of
 * value, from 2131492865 to 2131493701, so no two names share an id.
 */
package com.velbetec.speechtrainer;

/**
 * This class provides the ids of the String resources used in the application.
 */
public final class StringResourceIds {
	/**
	 * Smallest id in the list. The next value, about_title at 2131492905, is 40 higher, so ids are
	 * not contiguous and a neighbouring name's id cannot be reached by adding one. The field holds
	 * only the id; the text it names is not stored anywhere in this class.
	 */
	public static final int a_month = 2131492865;
	/**
	 * Changing a literal here does not reach classes already compiled against the old value,
	 * because the constant was copied into them at compile time. They keep the old id until they
	 * are recompiled as well. Renaming a field, by contrast, fails at compile time in every source
	 * file that still uses the old name.
	 */
	public static final int about_title = 2131492905;
	public static final int add_photo = 2131492908;
	/**
	 * Every value in the list is distinct and constant, so any set of these names can serve
	 * together as case labels in one switch statement without a duplicate-label compile error.
	 */
	public static final int admob_unit_id_interstitial_ad = 2131492911;
	/**
	 * adult_age_group, kid_age_group and teenager_age_group each have a matching
	 * *_icon_description name. Each pair holds adjacent ids, 2131492912 and 2131492913 here, but
	 * only their names link them.
	 */
	public static final int adult_age_group = 2131492912;
	public static final int adult_icon_description = 2131492913;
	public static final int age = 2131492914;
	public static final int age_field_hint = 2131492915;
	public static final int age_group = 2131492916;
	public static final int agree_to_privacy = 2131492917;
	public static final int alipay_notify_url = 2131492918;
	public static final int already_have = 2131492919;
	public static final int amazon_store_url_format = 2131492920;
	public static final int analytics_commerce_tracking_id = 2131492921;
	/**
	 * The tracking id and its debug variant hold adjacent values, 2131492924 and 2131492925. To
	 * the compiler they are two unrelated ints, so the caller alone decides which one to pass.
	 */
	public static final int analytics_tracking_id = 2131492924;
	public static final int analytics_tracking_id_debuggig = 2131492925;
	public static final int anonymous_statistics_startup_checkbox_off_text = 2131492927;
	public static final int anonymous_statistics_startup_checkbox_on_text = 2131492928;
	public static final int app_font_bold_path = 2131492929;
	public static final int app_font_light_path = 2131492930;
	public static final int app_font_regular_path = 2131492931;
	public static final int app_id = 2131492932;
	public static final int app_name = 2131492933;
	public static final int app_name_for_sharing = 2131492934;
	public static final int app_splash_title = 2131492935;
	public static final int are_you_sure = 2131492938;
	/**
	 * This camelCase name still falls where ASCII order puts it. At the fourth character, '_' (95)
	 * comes before 'a' (97), so are_you_sure sorts ahead of it. Its value, 2131492939, sits
	 * between 2131492938 and 2131492942.
	 */
	public static final int areaMetricsAPIKey = 2131492939;
	public static final int asset_name_postfix = 2131492942;
	/**
	 * Five consecutive ids, 2131492948 to 2131492952, cover authentication_type, its default and
	 * three variants. So authentication_type + 4 equals authentication_type_must_choose, but that
	 * holds only because of these particular literals.
	 */
	public static final int authentication_type = 2131492948;
	public static final int authentication_type_default = 2131492949;
	public static final int authentication_type_login = 2131492950;
	public static final int authentication_type_may_choose = 2131492951;
	public static final int authentication_type_must_choose = 2131492952;
	public static final int auto_download_lessons = 2131492953;
	public static final int bad_unit_message = 2131492957;
	/**
	 * There are 18 billing_*_class ids, and the suffix of each, starting with this one, also
	 * appears as a billing_service_id_* name further down. The pairing exists only in the names:
	 * nothing here ties a class id to its service id, so editing one leaves its partner unchanged.
	 */
	public static final int billing_alipay_class = 2131492958;
	public static final int billing_amazon_class = 2131492959;
	public static final int billing_bluevia_class = 2131492960;
	public static final int billing_fortumo_class = 2131492961;
	public static final int billing_greece_dt_class = 2131492962;
	public static final int billing_india_class = 2131492963;
	public static final int billing_inplat_class = 2131492964;
	/**
	 * billing_instance_getter has no billing_service_id_* partner. Its value, 2131492965, sits
	 * inside the run of class ids because "instance" sorts after "inplat" ('s' follows 'p') and
	 * before "market".
	 */
	public static final int billing_instance_getter = 2131492965;
	public static final int billing_market_class = 2131492966;
	public static final int billing_paypal_class = 2131492967;
	public static final int billing_playstore_class = 2131492968;
	public static final int billing_playstore_dt_class = 2131492969;
	public static final int billing_playstore_k12_class = 2131492970;
	public static final int billing_playstore_sony_class = 2131492971;
	public static final int billing_playstore_spec_class = 2131492972;
	public static final int billing_romania_dt_class = 2131492973;
	public static final int billing_samsung_class = 2131492974;
	/**
	 * These two names carry no suffix, so they have no billing_*_class partner. Their ids,
	 * 2131492975 and 2131492976, differ from each of the 18 suffixed service ids that follow,
	 * 2131492977 to 2131492994.
	 */
	public static final int billing_service_default_id = 2131492975;
	public static final int billing_service_id = 2131492976;
	public static final int billing_service_id_alipay = 2131492977;
	public static final int billing_service_id_amazon = 2131492978;
	public static final int billing_service_id_bluevia = 2131492979;
	public static final int billing_service_id_fortumo = 2131492980;
	public static final int billing_service_id_greece_dt = 2131492981;
	public static final int billing_service_id_india = 2131492982;
	public static final int billing_service_id_inplat = 2131492983;
	public static final int billing_service_id_market = 2131492984;
	public static final int billing_service_id_paypal = 2131492985;
	public static final int billing_service_id_playstore = 2131492986;
	public static final int billing_service_id_playstore_dt = 2131492987;
	public static final int billing_service_id_playstore_k12 = 2131492988;
	public static final int billing_service_id_playstore_sony = 2131492989;
	public static final int billing_service_id_playstore_spec = 2131492990;
	public static final int billing_service_id_romania_dt = 2131492991;
	public static final int billing_service_id_samsung = 2131492992;
	public static final int billing_service_id_telkomsel = 2131492993;
	public static final int billing_service_id_turkcell = 2131492994;
	/**
	 * These two class ids sort after every billing_service_id_* name. As a result, their values,
	 * 2131492995 and 2131492996, sit apart from the other class ids, which lie between 2131492958
	 * and 2131492974. A single numeric range therefore cannot tell whether an id belongs to a
	 * billing class.
	 */
	public static final int billing_telkomsel_class = 2131492995;
	public static final int billing_turkcell_class = 2131492996;
	public static final int blue_via_buy_button_text = 2131492997;
	public static final int bluevia_app_id = 2131492998;
	public static final int bluevia_testing_key = 2131492999;
	public static final int bluevia_testing_secret = 2131493000;
	public static final int buy = 2131493004;
	public static final int buy_available_soon_text = 2131493005;
	/**
	 * Several messages come as _message and _title pairs with adjacent ids, here 2131493009 and
	 * 2131493010. Only the names link each pair, and passing one where the other is meant still
	 * compiles.
	 */
	public static final int buy_canceled_message = 2131493009;
	public static final int buy_canceled_title = 2131493010;
	public static final int buy_confirmation_text = 2131493011;
	public static final int buy_confirmation_title = 2131493012;
	public static final int buy_requires_creds_message = 2131493020;
	public static final int buy_requires_creds_title = 2131493021;
	public static final int cancel = 2131493028;
	public static final int category_buy_additional_dialogs = 2131493031;
	public static final int category_buy_additional_levels = 2131493032;
	public static final int category_buy_additional_sentences = 2131493033;
	public static final int category_buy_additional_words = 2131493034;
	public static final int category_buy_teaser = 2131493035;
	public static final int caught_unhandled_exception_notification_text = 2131493041;
	public static final int choose_from_gallery = 2131493058;
	public static final int choose_language = 2131493059;
	public static final int city_province = 2131493061;
	public static final int city_province_field_hint = 2131493062;
	public static final int client_id = 2131493064;
	public static final int close_app = 2131493065;
	public static final int college = 2131493066;
	public static final int college_field_hint = 2131493067;
	public static final int commit_delete_unit = 2131493091;
	/**
	 * Eighteen consecutive ids, 2131493092 to 2131493109, run from here through
	 * common_signin_button_text_long. The common_ prefix groups them by name only; each is still a
	 * plain int.
	 */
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
	public static final int complete = 2131493110;
	public static final int complete_prev_level = 2131493112;
	public static final int confirm_purchase = 2131493113;
	public static final int congratulations = 2131493115;
	public static final int contact_support = 2131493116;
	public static final int copyright = 2131493118;
	public static final int could_not_get_approval_from_lms_title = 2131493119;
	public static final int country_province = 2131493120;
	public static final int country_province_field_hint = 2131493121;
	public static final int coverage = 2131493122;
	public static final int create_account = 2131493126;
	public static final int cred_recovery = 2131493127;
	public static final int cred_recovery_success = 2131493128;
	public static final int credentials_password_too_short_notice = 2131493130;
	public static final int credentials_user_name_invalid_notice = 2131493134;
	public static final int credentials_verify_password_hint = 2131493135;
	public static final int default_starting_language = 2131493140;
	public static final int delete_unit_confirmation_message = 2131493142;
	public static final int dialog_position = 2131493143;
	public static final int dialog_review_try_again = 2131493144;
	/**
	 * difficulty_1 through difficulty_6 take the six consecutive values 2131493145 to 2131493150.
	 * So difficulty_1 + 3 gives 2131493148, which is difficulty_4. That arithmetic works only
	 * inside this run and only while these literals stay as they are.
	 */
	public static final int difficulty_1 = 2131493145;
	public static final int difficulty_2 = 2131493146;
	public static final int difficulty_3 = 2131493147;
	public static final int difficulty_4 = 2131493148;
	public static final int difficulty_5 = 2131493149;
	public static final int difficulty_6 = 2131493150;
	public static final int download_error_lms_15_error_code = 2131493154;
	public static final int downloading = 2131493162;
	public static final int drag_image = 2131493163;
	public static final int earned = 2131493165;
	public static final int effects_group = 2131493166;
	/**
	 * The spelled-out number names are placed by name, not by numeric value. eight is 2131493167
	 * and eleven is 2131493168, while one is 2131493397 and two is 2131493656. Counting up from
	 * one therefore never lands on two.
	 */
	public static final int eight = 2131493167;
	public static final int eleven = 2131493168;
	public static final int email = 2131493169;
	public static final int email_field_hint = 2131493170;
	public static final int email_label = 2131493171;
	public static final int email_login_email_hint = 2131493172;
	public static final int email_sign_in_fail = 2131493173;
	public static final int email_sign_in_fail_title = 2131493174;
	public static final int enable_analytics = 2131493176;
	public static final int error_can_not_understand_server_response = 2131493178;
	public static final int error_connecting_title = 2131493179;
	/**
	 * The three error_connection_error_try_again_* ids are 2131493180, 2131493181 and 2131493183.
	 * The jump of two shows that names sorting next to each other need not hold adjacent ids.
	 */
	public static final int error_connection_error_try_again_network_no_input_error = 2131493180;
	public static final int error_connection_error_try_again_recognize_error = 2131493181;
	public static final int error_connection_error_try_again_unknown_error = 2131493183;
	public static final int error_connection_error_try_to_reconnect = 2131493184;
	public static final int error_connection_problem_title = 2131493185;
	public static final int error_lms_error_invalid_password = 2131493188;
	public static final int error_lms_error_invalid_username = 2131493189;
	public static final int error_lms_purchase = 2131493191;
	public static final int error_oops_title = 2131493193;
	public static final int error_recognition_title = 2131493196;
	public static final int error_unable_to_connect = 2131493200;
	public static final int error_unable_to_connect_cause_network_error_text = 2131493201;
	public static final int error_unable_to_connect_cause_network_error_title = 2131493202;
	public static final int excellent = 2131493205;
	public static final int exciting_new_videos = 2131493206;
	public static final int exit = 2131493207;
	public static final int facebook = 2131493208;
	public static final int facebook_unit_id_interstitial_ad = 2131493210;
	/**
	 * fake_mode at 2131493212 and settings_fake_mode_key at 2131493549 are different ids. Similar
	 * names do not imply equal values, so one cannot stand in for the other.
	 */
	public static final int fake_mode = 2131493212;
	public static final int fb_share_finished_dialog = 2131493214;
	public static final int female_icon = 2131493218;
	public static final int finish_image = 2131493219;
	public static final int first_name = 2131493221;
	public static final int first_name_field_hint = 2131493222;
	public static final int five = 2131493223;
	public static final int forgot_credentials_text = 2131493224;
	public static final int forum_title = 2131493225;
	public static final int forum_url = 2131493226;
	public static final int four = 2131493227;
	public static final int gender = 2131493230;
	public static final int general_error_contact_support = 2131493231;
	public static final int generic_application_slogan = 2131493232;
	public static final int get = 2131493233;
	public static final int get_ready_text = 2131493234;
	public static final int get_ready_title = 2131493235;
	public static final int good_job = 2131493238;
	public static final int grant_access = 2131493239;
	public static final int guest_user = 2131493241;
	public static final int hide = 2131493243;
	public static final int high_score = 2131493244;
	public static final int icon_dialog = 2131493245;
	public static final int icon_listen = 2131493248;
	public static final int icon_next = 2131493249;
	public static final int icon_privacy = 2131493250;
	public static final int icon_quiz = 2131493252;
	public static final int icon_rate_app = 2131493253;
	public static final int icon_review = 2131493255;
	public static final int icon_sentences = 2131493258;
	public static final int icon_settings = 2131493259;
	public static final int icon_speak = 2131493261;
	public static final int improve = 2131493263;
	public static final int invite_friend_get_bonus = 2131493268;
	public static final int is_not_valid_character = 2131493269;
	public static final int join_now = 2131493271;
	public static final int join_us = 2131493272;
	public static final int keep_unit = 2131493273;
	public static final int kid_age_group = 2131493274;
	public static final int kid_icon_description = 2131493275;
	public static final int last_name = 2131493276;
	public static final int last_name_field_hint = 2131493277;
	public static final int later = 2131493278;
	public static final int lessons = 2131493279;
	/**
	 * level_complete_format and level_complete_share_format are consecutive ids, 2131493280 and
	 * 2131493281. An id says nothing about the text it names, so nothing here checks what a format
	 * string expects.
	 */
	public static final int level_complete_format = 2131493280;
	public static final int level_complete_share_format = 2131493281;
	public static final int level_locked_popup = 2131493282;
	public static final int license_enter_code_button_text = 2131493285;
	public static final int license_expired = 2131493288;
	public static final int license_type = 2131493294;
	public static final int listen_review_can_do_better = 2131493297;
	public static final int listen_review_congrats = 2131493298;
	public static final int lms_failed_purchase_mail = 2131493302;
	public static final int lms_failed_updating_purchase = 2131493303;
	public static final int lms_server_address = 2131493305;
	public static final int lms_server_address_custom = 2131493306;
	/**
	 * The int here is the id of a string resource, not a number of seconds; 2131493307 is not an
	 * interval. The same stem appears in settings_default_lms_session_renew_interval_sec
	 * (2131493547) and settings_lms_session_renew_interval_sec_key (2131493552), giving three
	 * separate ids.
	 */
	public static final int lms_session_renew_interval_sec = 2131493307;
	/**
	 * log_debug at 2131493314 and settings_debug_log_key at 2131493544 share words but not values.
	 * Swapping one for the other compiles and silently picks a different string.
	 */
	public static final int log_debug = 2131493314;
	public static final int log_group = 2131493315;
	public static final int log_verbose = 2131493316;
	public static final int login_button_text = 2131493318;
	public static final int long_text_sample = 2131493323;
	public static final int lower_secondary_school_name = 2131493324;
	public static final int lower_secondary_school_name_field_hint = 2131493325;
	/**
	 * main_menu_btn_1 through main_menu_btn_8 hold the eight consecutive values 2131493328 to
	 * 2131493335. So main_menu_btn_1 + 7 equals main_menu_btn_8, a relation that rests on these
	 * literals alone.
	 */
	public static final int main_menu_btn_1 = 2131493328;
	public static final int main_menu_btn_2 = 2131493329;
	public static final int main_menu_btn_3 = 2131493330;
	public static final int main_menu_btn_4 = 2131493331;
	public static final int main_menu_btn_5 = 2131493332;
	public static final int main_menu_btn_6 = 2131493333;
	public static final int main_menu_btn_7 = 2131493334;
	public static final int main_menu_btn_8 = 2131493335;
	public static final int male_icon = 2131493337;
	public static final int mandatory_permissions = 2131493338;
	public static final int mandatory_permissions_justification = 2131493339;
	public static final int market_billing_not_supported_message = 2131493340;
	public static final int market_billing_not_supported_title = 2131493341;
	public static final int market_buy_plan = 2131493342;
	public static final int market_cancel_buy_plan = 2131493343;
	public static final int market_cannot_connect_message = 2131493344;
	public static final int market_cannot_connect_title = 2131493345;
	public static final int market_help_url = 2131493346;
	public static final int market_item_to_buy_name = 2131493347;
	public static final int market_item_to_buy_price = 2131493348;
	public static final int market_item_to_buy_sub_title = 2131493349;
	public static final int market_item_to_buy_title = 2131493350;
	public static final int market_learn_more_button = 2131493351;
	public static final int market_store_url_format = 2131493352;
	public static final int mixpanel_toekn = 2131493353;
	public static final int mobile = 2131493354;
	public static final int mobile_field_hint = 2131493355;
	public static final int mobile_number = 2131493356;
	public static final int more_lessons = 2131493357;
	public static final int my_details = 2131493358;
	public static final int my_english = 2131493359;
	public static final int my_profile = 2131493360;
	public static final int my_progress = 2131493361;
	public static final int my_skills = 2131493362;
	public static final int native_language = 2131493363;
	public static final int native_talker = 2131493364;
	public static final int need_practice_notification_text = 2131493365;
	public static final int need_practice_notification_title = 2131493366;
	public static final int network_group = 2131493371;
	public static final int new_high_score = 2131493372;
	public static final int new_password = 2131493375;
	public static final int next = 2131493377;
	public static final int next_level = 2131493378;
	public static final int next_week = 2131493379;
	public static final int nine = 2131493380;
	public static final int no = 2131493381;
	public static final int no_license_for_speaking_no_session = 2131493382;
	public static final int no_license_for_speaking_text = 2131493383;
	public static final int no_network_error_message = 2131493385;
	public static final int no_translation = 2131493388;
	public static final int no_user_found_for_email = 2131493390;
	public static final int not_translated_get = 2131493393;
	public static final int now_you_get_to_choose = 2131493394;
	public static final int num_levels_format = 2131493395;
	public static final int ok = 2131493396;
	public static final int one = 2131493397;
	public static final int only_english_letters_are_supported = 2131493398;
	public static final int oops = 2131493399;
	public static final int or = 2131493400;
	/**
	 * out_of_hundred is 2131493401 and its line-break variant is 2131493402. The class holds no
	 * logic, so the only difference between the two is which name the caller passes.
	 */
	public static final int out_of_hundred = 2131493401;
	public static final int out_of_hundred_with_line_break = 2131493402;
	public static final int pal = 2131493403;
	public static final int pass_missmatch = 2131493404;
	public static final int password_label = 2131493405;
	public static final int password_placeholder = 2131493406;
	public static final int paypal_buy_app_id = 2131493408;
	public static final int paypal_buy_recipient = 2131493409;
	public static final int paypal_buy_sandbox_app_id = 2131493410;
	public static final int paypal_buy_sandbox_recipient = 2131493411;
	public static final int paypal_loading = 2131493412;
	public static final int paypal_merchant_name = 2131493413;
	public static final int paypal_payment_approval_wait_message = 2131493414;
	public static final int paypal_payment_approval_wait_title = 2131493415;
	public static final int paypal_payment_description = 2131493416;
	public static final int paypal_payment_form_title = 2131493417;
	public static final int plan_monthly_price_suffix = 2131493421;
	public static final int please_login = 2131493424;
	public static final int please_wait = 2131493425;
	public static final int powered_by_velbetec = 2131493427;
	public static final int practice = 2131493428;
	public static final int practice_reminder_setting = 2131493435;
	public static final int primary_school_name = 2131493437;
	public static final int primary_school_name_field_hint = 2131493438;
	public static final int privacy_policy_link = 2131493439;
	public static final int problem_subject = 2131493440;
	public static final int pronunciation_title = 2131493449;
	public static final int purchase_error = 2131493451;
	public static final int purchase_faild_already_owned_mail_subject = 2131493452;
	public static final int purchase_faild_already_owned_text = 2131493453;
	public static final int purchase_group = 2131493454;
	public static final int purchase_in_proc = 2131493455;
	public static final int purchase_spinner_text = 2131493456;
	public static final int purchase_unavailable = 2131493458;
	public static final int purchased = 2131493461;
	public static final int quiz = 2131493463;
	public static final int quiz_paused = 2131493464;
	public static final int quizzes = 2131493465;
	public static final int rateUsURL = 2131493466;
	public static final int read = 2131493467;
	public static final int recognition_failed = 2131493469;
	public static final int recognize_error_tips = 2131493470;
	public static final int register = 2131493475;
	public static final int register_login = 2131493481;
	public static final int registration_not_allowed = 2131493485;
	public static final int reminder_exciting_videos = 2131493487;
	public static final int reminder_please_choose = 2131493488;
	public static final int remote_strings_url_prefix = 2131493490;
	public static final int required = 2131493492;
	public static final int required_field = 2131493493;
	public static final int reset_email_text = 2131493495;
	public static final int reset_fail_message_server_error = 2131493496;
	public static final int reset_fail_title_server_error = 2131493497;
	public static final int reset_fail_title_unknwon_email = 2131493498;
	public static final int reset_password = 2131493499;
	public static final int reset_user = 2131493500;
	public static final int restart = 2131493501;
	public static final int resume = 2131493503;
	public static final int retry = 2131493504;
	public static final int review = 2131493506;
	public static final int role = 2131493507;
	public static final int role_field_hint = 2131493508;
	/**
	 * s1 through s7 take the consecutive values 2131493509 to 2131493515, so s1 + 6 gives
	 * 2131493515, which is s7. Outside this run, the same offset reaches samsung_item_group_id's
	 * neighbourhood rather than another s name.
	 */
	public static final int s1 = 2131493509;
	public static final int s2 = 2131493510;
	public static final int s3 = 2131493511;
	public static final int s4 = 2131493512;
	public static final int s5 = 2131493513;
	public static final int s6 = 2131493514;
	public static final int s7 = 2131493515;
	public static final int samsung_item_group_id = 2131493517;
	public static final int samsung_store_url_format = 2131493518;
	public static final int samsung_transaction_id_key = 2131493519;
	/**
	 * sandbox_use_key at 2131493520 and use_sandbox_text at 2131493678 are unrelated ids despite
	 * sharing words. Their order in the list follows their names, not any meaning.
	 */
	public static final int sandbox_use_key = 2131493520;
	public static final int save_changes = 2131493521;
	public static final int say_again = 2131493522;
	public static final int sdcard_storage_folder_name = 2131493525;
	public static final int sdp_authorization_url = 2131493526;
	public static final int select_plan_to_buy = 2131493529;
	public static final int send_debug_info_from_prefs = 2131493530;
	public static final int send_debug_info_from_prefs_summary = 2131493531;
	public static final int send_to_friend = 2131493532;
	public static final int sentence_a = 2131493533;
	public static final int sentence_b = 2131493534;
	public static final int sentences_spoken = 2131493535;
	/**
	 * From here through share, 31 names take the consecutive ids 2131493537 to 2131493567. The
	 * settings_* names in that run include *_key ids and settings_default_* ids, which are linked
	 * only by their stems.
	 */
	public static final int settings = 2131493537;
	public static final int settings_anonymous_statistics_key = 2131493538;
	public static final int settings_auto_download_options_title = 2131493539;
	public static final int settings_auto_download_units_key = 2131493540;
	public static final int settings_auto_download_units_option_key = 2131493541;
	/**
	 * The default and the key for the current locale id sit next to each other, 2131493542 and
	 * 2131493543. They are still two distinct strings, and reading one never yields the other.
	 */
	public static final int settings_current_locale_id_default = 2131493542;
	public static final int settings_current_locale_id_key = 2131493543;
	public static final int settings_debug_log_key = 2131493544;
	public static final int settings_default_auto_download_units_option_value = 2131493545;
	/**
	 * settings_default_lms_server_address (2131493546), settings_lms_server_address_key
	 * (2131493551), lms_server_address (2131493305) and lms_server_address_custom (2131493306) are
	 * four distinct ids sharing one stem. Using the wrong one compiles but names a different
	 * string.
	 */
	public static final int settings_default_lms_server_address = 2131493546;
	public static final int settings_default_lms_session_renew_interval_sec = 2131493547;
	public static final int settings_default_sip_server_address = 2131493548;
	public static final int settings_fake_mode_key = 2131493549;
	public static final int settings_keep_mrcp_recordings_key = 2131493550;
	public static final int settings_lms_server_address_key = 2131493551;
	public static final int settings_lms_session_renew_interval_sec_key = 2131493552;
	public static final int settings_password_key = 2131493553;
	public static final int settings_practiceReminderHourAndMinute_key = 2131493554;
	public static final int settings_practiceReminderHourAndMinute_titleText = 2131493555;
	public static final int settings_practice_days_interval_key = 2131493556;
	public static final int settings_sip_server_address_key = 2131493557;
	/**
	 * settings_sip_server_ip (2131493558) and settings_sip_server_ip_custom (2131493559) are
	 * separate from settings_sip_server_address_key (2131493557) and
	 * settings_default_sip_server_address (2131493548). That makes four ids for one stem, tied
	 * together only by name.
	 */
	public static final int settings_sip_server_ip = 2131493558;
	public static final int settings_sip_server_ip_custom = 2131493559;
	public static final int settings_sound_fx = 2131493560;
	public static final int settings_sound_fx_enabled_key = 2131493561;
	public static final int settings_username_key = 2131493562;
	public static final int settings_vendor_id_custom = 2131493563;
	public static final int settings_vendor_id_key = 2131493564;
	public static final int settings_verbose_log_key = 2131493565;
	public static final int seven = 2131493566;
	public static final int share = 2131493567;
	public static final int share_application_text = 2131493570;
	public static final int share_application_title = 2131493571;
	public static final int shop = 2131493577;
	public static final int short_text_sample = 2131493578;
	public static final int show = 2131493579;
	public static final int sign_in = 2131493581;
	public static final int sign_in_failed_body = 2131493584;
	public static final int sign_in_failed_credentials_body = 2131493585;
	public static final int sign_in_failed_title = 2131493587;
	public static final int sign_in_failed_too_many_devices_body = 2131493588;
	public static final int sign_in_forgot_credentials = 2131493589;
	public static final int sign_out = 2131493592;
	public static final int signin_email_title = 2131493594;
	public static final int site_url = 2131493598;
	public static final int six = 2131493599;
	public static final int skipped = 2131493601;
	public static final int software_version_title = 2131493602;
	public static final int sony_ad_unit_id_interstitial_ad = 2131493603;
	public static final int sony_admob_unit_id_bottom_banner = 2131493604;
	public static final int sony_analytics_tracking_id = 2131493605;
	public static final int sounds = 2131493606;
	public static final int sounds_dummy_category_title = 2131493607;
	public static final int speak = 2131493608;
	public static final int speak_image = 2131493609;
	public static final int speaking = 2131493610;
	public static final int speaking_not_localized = 2131493611;
	public static final int speaking_word = 2131493613;
	/**
	 * These two names break the alphabetical order among the s- names. Their values, 2131493614
	 * and 2131493615, still fall between speaking_word (2131493613) and splash_sri_copyright
	 * (2131493616), so the list is ordered by value first. A new entry must fit that value order
	 * regardless of its name.
	 */
	public static final int velbetec = 2131493614;
	public static final int velbetec_bold = 2131493615;
	public static final int splash_sri_copyright = 2131493616;
	public static final int spoken = 2131493617;
	public static final int stars = 2131493618;
	public static final int stars_earned = 2131493619;
	public static final int start = 2131493620;
	public static final int start_regular = 2131493621;
	public static final int status_bar_notification_info_overflow = 2131493622;
	public static final int subscribe = 2131493624;
	public static final int subscription_button_text = 2131493625;
	public static final int support = 2131493626;
	public static final int support_email = 2131493627;
	public static final int support_subject = 2131493628;
	public static final int swipe_image = 2131493629;
	public static final int take_photo = 2131493631;
	public static final int talk_to_us = 2131493632;
	public static final int tasks = 2131493633;
	public static final int teenager_age_group = 2131493635;
	public static final int teenager_icon_description = 2131493636;
	public static final int ten = 2131493637;
	public static final int thank_you = 2131493639;
	public static final int three = 2131493640;
	public static final int tips_title = 2131493641;
	public static final int title_gender_and_age_form = 2131493642;
	public static final int to = 2131493643;
	public static final int total = 2131493644;
	public static final int translate_to = 2131493645;
	public static final int translation = 2131493646;
	public static final int try_again = 2131493649;
	public static final int try_again_later = 2131493650;
	public static final int try_premium = 2131493651;
	public static final int turkcell_application_id = 2131493652;
	public static final int turn_off_wifi = 2131493653;
	public static final int turn_off_wifi_to_purchase = 2131493654;
	/**
	 * twelve is 2131493655 and two is 2131493656. They are adjacent only because both names begin
	 * with "tw", not because of their numeric meaning.
	 */
	public static final int twelve = 2131493655;
	public static final int two = 2131493656;
	public static final int unit_download_error_message = 2131493659;
	public static final int unit_name_and_much_more = 2131493661;
	public static final int university_name = 2131493668;
	public static final int university_name_field_hint = 2131493669;
	public static final int unsubscribe = 2131493671;
	public static final int upper_secondary_school_name = 2131493676;
	public static final int upper_secondary_school_name_field_hint = 2131493677;
	public static final int use_sandbox_text = 2131493678;
	public static final int user_already_exists = 2131493679;
	public static final int user_post_title = 2131493681;
	public static final int username = 2131493685;
	public static final int username_label = 2131493686;
	/**
	 * vendor_id at 2131493688 differs from settings_vendor_id_key (2131493564) and
	 * settings_vendor_id_custom (2131493563). A caller must pick the exact name, since the
	 * compiler cannot tell them apart by purpose.
	 */
	public static final int vendor_id = 2131493688;
	public static final int vietnam_application_slogan = 2131493691;
	public static final int vocational_school = 2131493692;
	public static final int vocational_school_field_hint = 2131493693;
	public static final int wait_while_register_message = 2131493694;
	public static final int welcome_title = 2131493695;
	public static final int wow = 2131493699;
	public static final int yes = 2131493700;
	/**
	 * Largest id in the list. It is 15989946 below Integer.MAX_VALUE (2147483647), so adding more
	 * than 15989946 to it in int arithmetic wraps around to a negative number rather than
	 * producing a larger id.
	 */
	public static final int zero_percent = 2131493701;
}
