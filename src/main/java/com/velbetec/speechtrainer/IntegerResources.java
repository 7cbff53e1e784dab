/*
 * Names int resource IDs. AppConfig passes lms_api_version, platform_id and vendor_id to
 * Resources.getInteger, so each of these must name an integer resource in the app. Inline values
 * are compile-time constants, while the rest are set at class initialization.
 */
package com.velbetec.speechtrainer;

/**
 * Integer resource IDs.
 */
public final class IntegerResources 
{
	public static final int cancel_button_image_alpha = 0x7f090003; 
	public static final int default_request_code			= 0x7f090006;
	public static final int ga_dispatchPeriod				= 0x7f090007;
	public static final int google_play_services_version 	= 0x7f090008;
	
	public static final int lms_api_version;
	public static final int platform_id;
	public static final int practiceReminderNotificationDefaultFrequency_inDays;
	public static final int quizQuestionTimeout_inSeconds;
	
	public static final int slide_animation_duration		= 0x7f09000d;
	
	public static final int sony_vendor_id = 0x7f09000e; 
	public static final int status_bar_notification_info_maxnum = 0x7f09000f;			
	public static final int time_of_day_to_notify_at;
	public static final int units_zip_version;
	public static final int vendor_id;

	static {
		// Every blank final field declared above gets its single assignment in this block, and
		// leaving one out is a compile error.
		lms_api_version = 0x7f090009;
		platform_id = 0x7f09000a;
		practiceReminderNotificationDefaultFrequency_inDays = 0x7f09000b;
		quizQuestionTimeout_inSeconds = 0x7f09000c;
		time_of_day_to_notify_at = 0x7f090010;
		units_zip_version = 0x7f090012;
		vendor_id = 0x7f090013;
	}
}
