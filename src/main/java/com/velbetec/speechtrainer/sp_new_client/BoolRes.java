/*
 * Holds one fixed int per named boolean flag, covering ads, banner and plan downloads, login
 * options, purchases, sandbox use and settings defaults. Callers refer to a flag by its constant
 * name. Values rise by one in declaration order, and the class has no members other than these
 * constants.
 */
package com.velbetec.speechtrainer.sp_new_client;

public final class BoolRes {
    /**
     * The abc_ prefixed entries come first in the sequence, followed by the indicator flags.
     */
    public static final int abc_action_bar_embed_tabs = 2130968576;
    public static final int abc_allow_stacked_button_bar = 2130968577;
    public static final int abc_config_actionMenuItemAllCaps = 2130968578;
    public static final int default_circle_indicator_centered = 2130968579;
    public static final int default_circle_indicator_snap = 2130968580;
    public static final int ga_autoActivityTracking = 2130968581;
    public static final int ga_debug = 2130968582;
    public static final int ga_reportUncaughtExceptions = 2130968583;
    public static final int isAdsAllowedToBeShown = 2130968584;
    public static final int isBannersDownloadEnabled = 2130968585;
    public static final int isFacebookLoginAvailable = 2130968586;
    public static final int isFontSizeInDialogBubblesIncreasedForShortSentences = 2130968587;
    public static final int isNewUserEmailRegistrationAvailable = 2130968588;
    public static final int isPurchasePlansDownloadEnabled = 2130968589;
    public static final int isQuizButtonHiddenInNonTestUnits = 2130968590;
    public static final int is_in_app_purchases_available = 2130968591;
    public static final int sandbox_use_default = 2130968592;
    public static final int send_feedback_on_signin_fail = 2130968593;
    /**
     * The settings_default_ entries form one contiguous run of identifiers.
     */
    public static final int settings_default_anonymous_statistics_value = 2130968594;
    public static final int settings_default_auto_download_units = 2130968595;
    public static final int settings_default_debug_level_enabled = 2130968596;
    public static final int settings_default_fake_mode = 2130968597;
    public static final int settings_default_keep_mrcp_recordings = 2130968598;
    public static final int settings_default_sound_fx_enabled = 2130968599;
    public static final int settings_default_use_external_storage_for_data = 2130968600;
    public static final int settings_default_verbose_level_enabled = 2130968601;
    public static final int should_show_welcome_unit = 2130968602;
    public static final int show_buy_confirmation_alert = 2130968603;
    public static final int show_category_buy_teaser = 2130968604;
    public static final int show_flow = 2130968605;
    public static final int use_sandbox = 2130968606;
}
