/*
 * Holds int ID values under drawable names as public static final fields, so callers can pass a
 * name instead of a raw number. Most fields are initialized inline and are compile-time constants,
 * which javac copies into each class that uses them. Two are set in static blocks instead, so they
 * are read from this class at run time. Editing an inline value therefore reaches a caller only
 * after that caller is recompiled.
 */
package com.velbetec.speechtrainer;

public final class Drawables
{
	public static final int btn_press = 0x7f070069;

	public static final int btn_selector = 0x7f07006a;

	public static final int btn_unpress = 0x7f07006b;

	public static final int common_full_open_on_phone = 0x7f0700c5;

	public static final int common_google_signin_btn_icon_dark = 0x7f0700c6;

	public static final int common_google_signin_btn_icon_dark_focused = 0x7f0700c7;

	public static final int common_google_signin_btn_icon_dark_normal = 0x7f0700c8;

	public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0700c9;

	public static final int common_google_signin_btn_icon_disabled = 0x7f0700ca;

	public static final int common_google_signin_btn_icon_light = 0x7f0700cb;

	public static final int common_google_signin_btn_icon_light_focused = 0x7f0700cc;

	public static final int common_google_signin_btn_icon_light_normal = 0x7f0700cd;

	public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0700ce;

	public static final int common_google_signin_btn_text_dark = 0x7f0700cf;

	public static final int common_google_signin_btn_text_dark_focused = 0x7f0700d0;

	public static final int common_google_signin_btn_text_dark_normal = 0x7f0700d1;

	public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0700d2;

	public static final int common_google_signin_btn_text_disabled = 0x7f0700d3;

	public static final int common_google_signin_btn_text_light = 0x7f0700d4;

	public static final int common_google_signin_btn_text_light_focused = 0x7f0700d5;

	public static final int common_google_signin_btn_text_light_normal = 0x7f0700d6;

	public static final int common_google_signin_btn_text_light_normal_background = 0x7f0700d7;

	public static final int dialog_bg = 0x7f070107;

	public static final int googleg_disabled_color_18 = 0x7f070131;

	public static final int googleg_standard_color_18 = 0x7f070132;

	public static final int market_item_details_background = 0x7f070159;

	public static final int notification_action_background = 0x7f070198;

	public static final int notification_bg = 0x7f070199;

	public static final int notification_bg_low = 0x7f07019f;

	public static final int notification_bg_low_normal = 0x7f0701a0;

	public static final int notification_bg_low_pressed = 0x7f0701a1;

	public static final int notification_bg_normal = 0x7f0701a2;

	public static final int notification_bg_normal_pressed = 0x7f0701a3;

	/**
	 * Declared blank and assigned in the static block below, so it is not a constant expression:
	 * it cannot label a switch case, and callers read its value once this class has been
	 * initialized.
	 */
	public static final int notification_icon;
	static {
		notification_icon = 0x7f0701a4;
	}
	public static final int notification_icon_background = 0x7f0701a5;

	public static final int notification_template_icon_bg = 0x7f0701a6;

	public static final int notification_template_icon_low_bg = 0x7f0701a7;

	public static final int notification_tile_bg = 0x7f0701a8;

	public static final int notify_panel_notification_icon_bg = 0x7f0701a9;

	/**
	 * Set in a static block like notification_icon, so the same limits apply, and that assignment
	 * must stay the only one because a blank final field is assigned exactly once.
	 */
	public static final int unit_missing_image;
	static {
		unit_missing_image = 0x7f070313;
	}
}
