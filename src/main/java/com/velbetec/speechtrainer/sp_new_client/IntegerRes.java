/*
 * Holds a flat table of public static final int constants, one per named integer setting, so other
 * code can refer to each value by name instead of repeating a literal.
 */
package com.velbetec.speechtrainer.sp_new_client;

/**
 * Only static constants are declared here, so nothing in this class needs an instance.
 */
public final class IntegerRes {

	/**
	 * Each value is a compile-time constant, so Java copies it into every class that reads it;
	 * changing a number here means those readers must be recompiled to see it.
	 */
	public static final int abc_config_activityDefaultDur = 2131296256;
	public static final int abc_config_activityShortDur = 2131296257;
	public static final int cancel_button_image_alpha = 2131296259;
	public static final int config_tooltipAnimTime = 2131296260;
	public static final int default_circle_indicator_orientation = 2131296261;
	public static final int default_request_code = 2131296262;
	public static final int ga_dispatchPeriod = 2131296263;
	public static final int google_play_services_version = 2131296264;
	public static final int lms_api_version = 2131296265;
	public static final int platform_id = 2131296266;
	public static final int practiceReminderNotificationDefaultFrequency_inDays = 2131296267;
	public static final int quizQuestionTimeout_inSeconds = 2131296268;
	public static final int slide_animation_duration = 2131296269;
	public static final int sony_vendor_id = 2131296270;
	public static final int status_bar_notification_info_maxnum = 2131296271;
	public static final int time_of_day_to_notify_at = 2131296272;
	public static final int translation_flag_padding = 2131296273;
	public static final int units_zip_version = 2131296274;
	public static final int vendor_id = 2131296275;
}
