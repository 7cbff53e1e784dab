/*
 * Copies the id of each boolean resource from R.bool into a public static field of the same name,
 * for code that reads flags with Resources.getBoolean.
 */
package com.velbetec.speechtrainer;

/**
 * As blank finals set in the static block, the fields are not compile-time constants; their values
 * are taken from R.bool when this class initializes.
 */
public final class ConfigResourceIds {

    /**
     * The first seven fields give the defaults AppConfiguration uses when a preference key is
     * absent; settings_default_debug_level_enabled also decides whether its data directory sits on
     * external storage or in the private files directory.
     */
    public static final int settings_default_debug_level_enabled;
    public static final int settings_default_verbose_level_enabled;
    public static final int settings_default_sound_fx_enabled;
    public static final int settings_default_auto_download_units;
    public static final int settings_default_fake_mode;
    public static final int settings_default_keep_mrcp_recordings;
    public static final int settings_default_anonymous_statistics_value;
    public static final int use_sandbox;
    public static final int sandbox_use_default;
    public static final int send_feedback_on_signin_fail;
    public static final int settings_default_use_external_storage_for_data;

    /**
     * Each field holds only a resource id, never the boolean itself, so the flag must be resolved
     * through a Context's resources.
     */
    public static final int abc_action_bar_embed_tabs;
    public static final int ga_autoActivityTracking;
    public static final int ga_debug;
    public static final int ga_reportUncaughtExceptions;
    public static final int isAdsAllowedToBeShown;
    public static final int isBannersDownloadEnabled;
    public static final int isFacebookLoginAvailable;
    public static final int isFontSizeInDialogBubblesIncreasedForShortSentences;
    public static final int isNewUserEmailRegistrationAvailable;
    public static final int isPurchasePlansDownloadEnabled;
    public static final int isQuizButtonHiddenInNonTestUnits;
    public static final int is_in_app_purchases_available;
    public static final int show_buy_confirmation_alert;

    static {
        // Every declared field needs exactly one assignment here or the class does not compile.
        settings_default_debug_level_enabled = R.bool.settings_default_debug_level_enabled;
        settings_default_verbose_level_enabled = R.bool.settings_default_verbose_level_enabled;
        settings_default_sound_fx_enabled = R.bool.settings_default_sound_fx_enabled;
        settings_default_auto_download_units = R.bool.settings_default_auto_download_units;
        settings_default_fake_mode = R.bool.settings_default_fake_mode;
        settings_default_keep_mrcp_recordings = R.bool.settings_default_keep_mrcp_recordings;
        settings_default_anonymous_statistics_value = R.bool.settings_default_anonymous_statistics_value;
        show_buy_confirmation_alert = R.bool.show_buy_confirmation_alert;
        is_in_app_purchases_available = R.bool.is_in_app_purchases_available;
        isPurchasePlansDownloadEnabled = R.bool.isPurchasePlansDownloadEnabled;
        isBannersDownloadEnabled = R.bool.isBannersDownloadEnabled;
        isAdsAllowedToBeShown = R.bool.isAdsAllowedToBeShown;
        isFacebookLoginAvailable = R.bool.isFacebookLoginAvailable;
        isNewUserEmailRegistrationAvailable = R.bool.isNewUserEmailRegistrationAvailable;
        use_sandbox = R.bool.use_sandbox;
        sandbox_use_default = R.bool.sandbox_use_default;
        send_feedback_on_signin_fail = R.bool.send_feedback_on_signin_fail;
        abc_action_bar_embed_tabs = R.bool.abc_action_bar_embed_tabs;
        ga_debug = R.bool.ga_debug;
        ga_autoActivityTracking = R.bool.ga_autoActivityTracking;
        ga_reportUncaughtExceptions = R.bool.ga_reportUncaughtExceptions;
        settings_default_use_external_storage_for_data = R.bool.settings_default_use_external_storage_for_data;
        isFontSizeInDialogBubblesIncreasedForShortSentences = R.bool.isFontSizeInDialogBubblesIncreasedForShortSentences;
        isQuizButtonHiddenInNonTestUnits = R.bool.isQuizButtonHiddenInNonTestUnits;
    }
}
