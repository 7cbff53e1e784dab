/*
 * Reads the app's settings from the default SharedPreferences, using keys and defaults taken from
 * resources, caches them in fields and serves them through the AppSettings getters. The
 * constructor resolves the keys, probes the microphone for a usable sampling rate and builds the
 * data directory path. It then registers itself as a preference listener and loads the values. Any
 * later preference change reruns loadPreferences with reconnection enabled, so a changed SIP or
 * LMS address makes it reconnect the recognizer channel, or refresh the LMS connection and rerun
 * the ready callback. Some getters reread preferences directly instead of using the cached field.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.logging.LogKt;
import app.logging.Logger;

import com.velbetec.speechtrainer.codecs.CodecFactory;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.sync.SyncSource;

import java.lang.reflect.Field;
import java.util.Locale;

public class AppConfiguration implements AppSettings, SharedPreferences.OnSharedPreferenceChangeListener {
    @SuppressWarnings({"PublicField", "UnusedDeclaration"})
    public final static int sdkVersion;
    static {
        // Starts at 3 and is replaced by Build.VERSION.SDK_INT read through reflection; if the
        // field lookup or the read throws, the value stays 3.
        int sdk = 3;
        try {
            final Field fld = android.os.Build.VERSION.class.getField("SDK_INT");
            if (fld != null) {
                sdk = fld.getInt(null);
            }
        } catch (Exception ignored) {
            // never mind...
        }
        sdkVersion = sdk;
    }

    // Keys
    private final String sipServerAddressKey;
    /**
     * Each setting has a preference key and a default, both set in the constructor from string or
     * boolean resources; loadPreferences reads the current value with that pair.
     */
    private final String defaultSipServerAddress;

    /**
     * Unlike the resource-based keys, the alias key, the profile picture size key and the gender,
     * age group and other user keys used below are fixed literals.
     */
    private final String userAliasKey = "com.velbetec.speechtrainer.USER_ALIAS";

    // definitions specific for user profile picture
    private int profilePictureSize = -1;

    private final String profilePictureSizeKey = "com.velbetec.speechtrainer.USER_PROFILE_PICTURE_SIZE";

    private final String lmsServerAddressKey;
    private final String defaultLmsServerAddress;

    private final String localeIdKey;

    private final String soundFxEnabledKey;
    private final boolean defaultSoundFxEnabled;

    private final String autoDownloadUnitsEnabledKey;
    private final boolean defaultAutoDownloadUnitsEnabled;

    private final String autoDownloadUnitsOptionKey;
    private final String defaultAutoDownloadUnitsOption;

    private final String debugLogKey;
    private final boolean defaultDebugLogEnabled;

    private final String verboseLogKey;
    private final boolean defaultVerboseLogEnabled;

    private final String fakeModeKey;
    private final boolean defaultFakeMode;

    private final String keepMrcpRecordingsKey;
    private final boolean defaultKeepMrcpRecordings;

    private final String anonymousStatisticsKey;
    private final boolean defaultAnonymousStatistics;

    /**
     * Default SharedPreferences of the context; this object registers itself on it as the change
     * listener at the end of the constructor.
     */
    private final SharedPreferences preferences;
    private final Context context;

    private final int channelConfig;
    private final int samplingRate;
    private final int audioSourceId;
    /**
     * Absolute path ending in '/', fixed at construction; the default profile picture path is
     * built from it.
     */
    private final String dataDirectory;
    /**
     * Starts as dataDirectory plus profile.png; setProfilePicturePath can replace it and
     * prepareProfilePicture restores that default.
     */
    private String profilePicturePath;
    private final int bufferSizeMultiplier;
    // Variables
    private String sipServerAddress = "";
    /**
     * These cached values are all overwritten by the first loadPreferences call in the
     * constructor, so their initial values only show up in the 'used to be' log lines of that
     * first load.
     */
    private String lmsServerAddress  = "";;
    private boolean soundFxEnabled = true;
    private boolean autoDownloadUnitsEnabled = true;
    private boolean debugLogEnabled = true;
    private boolean fakeMode = false;
    private boolean verboseLogEnabled = false;
    private boolean keepMrcpRecordings = true;
    private boolean anonymousStatistics = true;
    /**
     * Parsed from a string preference: 0 allows Wi-Fi only, 1 non-roaming mobile or Wi-Fi, 2 any
     * mobile or Wi-Fi; any other number allows no network in isAutoDownloadNetworkAvailable.
     */
    private int autoDownloadUnitsOption;
    private String remoteStringsUrlPrefix;
    /**
     * Null means no locale has been stored yet; getLocale and getOrDetectLocaleId refresh it from
     * preferences on each call.
     */
    private String localeId;
    private String userAlias;


    /**
     * When non-null, getValue returns it instead of the LMS address read from preferences.
     */
    private String lmsAddressOverride = null;

    /**
     * Order matters: channelConfig must be set before the sampling-rate probe calls
     * getChannelConfig, and the listener is registered only after every key and final field that
     * loadPreferences reads is in place.
     */
    public AppConfiguration(final Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        this.sipServerAddressKey = this.context.getResources().getString(StringResourceIds.settings_sip_server_address_key);
        this.defaultSipServerAddress = this.context.getResources().getString(StringResourceIds.settings_default_sip_server_address);

        this.lmsServerAddressKey = this.context.getResources().getString(StringResourceIds.settings_lms_server_address_key);
        this.defaultLmsServerAddress = this.context.getResources().getString(StringResourceIds.settings_default_lms_server_address);

        this.soundFxEnabledKey = this.context.getResources().getString(StringResourceIds.settings_sound_fx_enabled_key);
        this.defaultSoundFxEnabled = this.context.getResources().getBoolean(ConfigResourceIds.settings_default_sound_fx_enabled);

        // We have two different enabled settings
        this.autoDownloadUnitsEnabledKey = "use_auto_download";
        this.defaultAutoDownloadUnitsEnabled = this.context.getResources().getBoolean(ConfigResourceIds.settings_default_auto_download_units);

        this.autoDownloadUnitsOptionKey = this.context.getResources().getString(StringResourceIds.settings_auto_download_units_option_key);
        this.defaultAutoDownloadUnitsOption = this.context.getResources().getString(StringResourceIds.settings_default_auto_download_units_option_value);

        this.debugLogKey = this.context.getResources().getString(StringResourceIds.settings_debug_log_key);
        this.defaultDebugLogEnabled = this.context.getResources().getBoolean(ConfigResourceIds.settings_default_debug_level_enabled);

        this.verboseLogKey = this.context.getResources().getString(StringResourceIds.settings_verbose_log_key);
        this.defaultVerboseLogEnabled = this.context.getResources().getBoolean(ConfigResourceIds.settings_default_verbose_level_enabled);

        this.fakeModeKey = this.context.getResources().getString(StringResourceIds.settings_fake_mode_key);
        this.defaultFakeMode = this.context.getResources().getBoolean(ConfigResourceIds.settings_default_fake_mode);

        this.keepMrcpRecordingsKey = this.context.getResources().getString(StringResourceIds.settings_keep_mrcp_recordings_key);
        this.defaultKeepMrcpRecordings = this.context.getResources().getBoolean(ConfigResourceIds.settings_default_keep_mrcp_recordings);

        this.anonymousStatisticsKey = this.context.getResources().getString(StringResourceIds.settings_anonymous_statistics_key);
        this.defaultAnonymousStatistics = this.context.getResources().getBoolean(ConfigResourceIds.settings_default_anonymous_statistics_value);

        this.localeIdKey = this.context.getResources().getString(StringResourceIds.settings_current_locale_id_key);

        channelConfig = AudioFormat.CHANNEL_IN_MONO;
        bufferSizeMultiplier = 4;
        audioSourceId = MediaRecorder.AudioSource.MIC;

        // The way this works is as follows:
        // First, we set a list of good candidates of sampling rates.
        // then, we compute the minimum buffer size for each of these.
        // if and when we get a valid buffer size we use it as the "candidate".
        // finally - a basic test updates input samplingRate that will be used.
        int samplingRates[] = {
            16000, 44100, 22050,
        };
        // AudioRecord.getMinBufferSize returns a negative error code for an unsupported
        // combination, so -1 makes the loop run at least once and it stops at the first
        // non-negative result. Example: if 16000 returns an error and 44100 returns 3584,
        // samplingRate becomes 44100, a warning is logged and 22050 is never tried.
        int minBufferStatus = -1;
        int candidateSamplingRate = 16000;
        int idx = 0;
        while (minBufferStatus < 0 && idx < samplingRates.length) {
            candidateSamplingRate = samplingRates[idx];
            Logger.debug("SP_ST Configuration", "Testing HW most suitable frequency. Trying: " + candidateSamplingRate);
            // getChannelConfig supplies the channel mask and getAudioEncoding the PCM encoding, so channelConfig
            // must be set before this line.
            minBufferStatus = AudioRecord.getMinBufferSize(candidateSamplingRate, getChannelConfig(), getAudioEncoding());
            Logger.debug("SP_ST Configuration", "Test result: " + minBufferStatus);
            idx += 1;
        }
        // If every rate fails, samplingRate becomes -1 and getSamplingRate returns -1 to callers.
        samplingRate = minBufferStatus > 0? candidateSamplingRate : -1;
        // A result of exactly 0 also ends the loop but fails the greater-than-zero test above, so
        // it too gives -1.
        if (samplingRate < 0) {
            Logger.error("SP_ST Configuration", "Failed to find a valid sampling rate to record from hardware! Can not use microphone!!!");
        } else if (samplingRate != samplingRates[0]) {
            Logger.warning("SP_ST Configuration",
                    String.format("Found a non optimized audio input sampling rate! Will use %d instead of %d!", samplingRate, samplingRates[0]));
        }

        // Data directory: user defined folder + SDK level + build number
        String sdcardDataDirectoryName = this.context.getResources().getString(StringResourceIds.sdcard_storage_folder_name);
        // The folder name comes from a string resource and must be non-empty; an empty one aborts
        // construction with a RuntimeException.
        if (TextUtils.isEmpty(sdcardDataDirectoryName)) {
            throw new RuntimeException("You have not specified the SDCARD storage folder in the 'branding.xml' file!");
        }
        // A trailing slash is rejected because the SDK level, build number and a final slash are
        // appended to the name below.
        if (sdcardDataDirectoryName.endsWith("/")) {
            throw new RuntimeException(
                    "The SDCARD storage folder can not end with a slash (I need to add some stuff at the end) in the 'branding.xml' file!");
        }
        // A leading slash is added so the name joins the storage root path as a subfolder.
        if (sdcardDataDirectoryName.startsWith("/") == false) {
            sdcardDataDirectoryName = "/" + sdcardDataDirectoryName;
        }

        // Example: 'speech' becomes '/speech', then '/speech_19_1234/' for SDK level 19 and build
        // number 1234; with a storage root of '/sdcard' the data directory is
        // '/sdcard/speech_19_1234/'.
        sdcardDataDirectoryName = sdcardDataDirectoryName + "_" + TrainerApplication.getDeviceInfo().getSdkLevel() + "_"
                + TrainerApplication.getDeviceInfo().getBuildNumber() + "/";
        // The root is external storage when the settings_default_debug_level_enabled resource is
        // true and the app's private files directory otherwise; the user's debug log preference
        // does not affect it.
        dataDirectory = (this.context.getResources().getBoolean(ConfigResourceIds.settings_default_debug_level_enabled) ? Environment
                .getExternalStorageDirectory().toString() : this.context.getFilesDir().toString())
                + sdcardDataDirectoryName;
        profilePicturePath = dataDirectory + "profile.png";

        this.remoteStringsUrlPrefix = this.context.getString(StringResourceIds.remote_strings_url_prefix);
        // Registered just before the first load, which passes false so construction never
        // reconnects the recognizer or reruns the ready callback; later changes arrive through
        // onSharedPreferenceChanged with true.
        preferences.registerOnSharedPreferenceChangeListener(this);
        loadPreferences(preferences, false);
    }

    /**
     * Builds a language code from the default locale, adding a script suffix by country: language
     * 'zh' with country 'TW' gives 'zh-Hant' and with 'CN' gives 'zh-Hans'. The suffix depends
     * only on the country, whatever the language is.
     */
    private String detectLocaleId() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        if (country.equals("CN") || country.equals("SG")) {
            language = language + "-Hans";
        } else if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
            language = language + "-Hant";
        }
        // The stats tracker serves here as the SyncSource that reports the supported and current
        // languages.
        final SyncSource syncSource = TrainerApplication.getStatsTracker();

        // When the sync source has a supported-language list, this returns null unless the language
        // is listed and differs from the current one. When no list exists, it falls back to the default locale id.
        if (syncSource.getSupportedLanguages() != null) {
            if (syncSource.getSupportedLanguages().contains(language) && syncSource.getCurrentLanguage() != null
                    && !syncSource.getCurrentLanguage().equals(language)) {
                return language;
            }
            return null;
        }
        return getDefaultLocaleId();
    }

    /**
     * Reads every cached setting, logging each one whose value changed, then sets the Logger level
     * and calls AlarmReceiver.scheduleAlarm. recreateConnections is false for the constructor's
     * load and true for the listener's, and only when it is true do address changes reach the
     * network code.
     */
    private void loadPreferences(final SharedPreferences sharedPreferences, boolean recreateConnections) {
        final String sipIP = sharedPreferences.getString(this.sipServerAddressKey, this.defaultSipServerAddress);
        if (sipIP != this.sipServerAddress) {
            Logger.debug("SP_ST Configuration", "SIP IP = " + sipIP + ", used to be " + this.sipServerAddress);
        }

        // The comparison ignores case, so changing only the letter case of the SIP address
        // requests no reconnect, though the new text is still stored.
        if (recreateConnections && this.sipServerAddress.equalsIgnoreCase(sipIP) == false) {
            Logger.debug("SP_ST Configuration", "Recreating SIP connections since IP has changed.");
            RecognizerChannelProvider.getChannel().requestReconnect();
        }
        this.sipServerAddress = sipIP;

        String lmsIP = sharedPreferences.getString(this.lmsServerAddressKey, defaultLmsServerAddress);
        if (lmsIP != this.lmsServerAddress) {
            Logger.debug("SP_ST Configuration", "LMS IP = " + lmsIP + ", used to be " + lmsServerAddress);
        }
        // A changed LMS address refreshes the stats tracker's connection and reruns the
        // application's ready callback.
        if(recreateConnections && lmsServerAddress.equalsIgnoreCase(lmsIP) == false){
            Logger.debug("SP_ST Configuration", "Resetting LMS data since IP has changed.");
            TrainerApplication.getStatsTracker().getConnection().refresh();
            Logger.debug("SP_ST Configuration", "Restarting application...");
            TrainerApplication.runReadyCallback();
        }
        lmsServerAddress = lmsIP;

        final boolean soundFxEnabled = sharedPreferences.getBoolean(this.soundFxEnabledKey, this.defaultSoundFxEnabled);
        if (soundFxEnabled != this.soundFxEnabled) {
            Logger.debug("SP_ST Configuration", "Sound FX = " + soundFxEnabled + ", used to be " + this.soundFxEnabled);
        }
        this.soundFxEnabled = soundFxEnabled;

        final boolean autoDownloadUnitsEnabled = sharedPreferences.getBoolean(this.autoDownloadUnitsEnabledKey,
                this.defaultAutoDownloadUnitsEnabled);
        if (autoDownloadUnitsEnabled != this.autoDownloadUnitsEnabled) {
            Logger.debug("SP_ST Configuration", "Units AutoDownload Enabled = " + autoDownloadUnitsEnabled + ", used to be "
                    + this.autoDownloadUnitsEnabled);
        }
        this.autoDownloadUnitsEnabled = autoDownloadUnitsEnabled;

        final String autoDownloadUnitsOptionString = sharedPreferences.getString(this.autoDownloadUnitsOptionKey,
                this.defaultAutoDownloadUnitsOption);
        // The stored option must be a decimal integer string; a non-numeric value makes parseInt
        // throw NumberFormatException out of loadPreferences.
        final int autoDownloadUnitsOption = Integer.parseInt(autoDownloadUnitsOptionString);
        if (autoDownloadUnitsOption != this.autoDownloadUnitsOption) {
            Logger.debug("SP_ST Configuration", "Units AutoDownload Option = " + autoDownloadUnitsOption + ", used to be "
                    + this.autoDownloadUnitsOption);
        }
        this.autoDownloadUnitsOption = autoDownloadUnitsOption;

        final boolean debugLogLevelEnabled = sharedPreferences.getBoolean(this.debugLogKey, this.defaultDebugLogEnabled);
        if (debugLogLevelEnabled != this.debugLogEnabled) {
            Logger.debug("SP_ST Configuration", "Debug log level = " + debugLogLevelEnabled + ", used to be " + this.debugLogEnabled);
        }
        this.debugLogEnabled = debugLogLevelEnabled;

        final boolean verboseLogLevelEnabled = sharedPreferences.getBoolean(this.verboseLogKey, this.defaultVerboseLogEnabled);
        if (verboseLogLevelEnabled != this.verboseLogEnabled) {
            Logger.debug("SP_ST Configuration", "Verbose log level = " + verboseLogLevelEnabled + ", used to be " + this.verboseLogEnabled);
        }
        this.verboseLogEnabled = verboseLogLevelEnabled;

        // Verbose outranks debug: verbose true gives Verbose whatever debug is, verbose false with
        // debug true gives Debug, and both false give Info.
        Logger.setLevel(this.verboseLogEnabled ? Logger.LogLevel.Verbose : (this.debugLogEnabled ? Logger.LogLevel.Debug : Logger.LogLevel.Info));

        // These three settings are stored without change logging.
        this.fakeMode = sharedPreferences.getBoolean(this.fakeModeKey, this.defaultFakeMode);
        this.keepMrcpRecordings = sharedPreferences.getBoolean(this.keepMrcpRecordingsKey, this.defaultKeepMrcpRecordings);
        this.anonymousStatistics = sharedPreferences.getBoolean(this.anonymousStatisticsKey, this.defaultAnonymousStatistics);

        // Runs on every load, so each preference change, whatever its key, schedules the alarm
        // again.
        AlarmReceiver.scheduleAlarm(this.context, false);

        // The default is null, meaning no locale has been chosen yet. getOrDetectLocaleId then detects one.
        final String localeId = sharedPreferences.getString(this.localeIdKey, null);
        if (localeId != this.localeId) {
            Logger.debug("SP_ST Configuration", "Translation locale ID = " + localeId + ", used to be " + this.localeId);
        }
        this.localeId = localeId;

        // The default is null, so an unset alias stays null.
        final String userAlias = sharedPreferences.getString(userAliasKey, null);
        if (userAlias != this.userAlias) {
            Logger.debug("SP_ST Configuration", "User alias = " + userAlias + ", used to be " + this.userAlias);
        }
        this.userAlias = userAlias;
    }

    /**
     * Uses apply, which writes asynchronously. setLocale and setUserAlias use commit, which writes
     * synchronously.
     */
    private void savePreference(final String key, final String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns an empty string for a missing key, which getGender and getAgeGroup map to NOT_SET.
     */
    private String getStringPreference(final String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public int getAutoDownloadUnitsOption() {
        return this.autoDownloadUnitsOption;
    }

    public boolean isAnonymousStatisticsEnabled() {
        return this.anonymousStatistics;
    }

    @Override
    public CodecFactory.CodecType getCodec() {
        return CodecFactory.CodecType.Speex;
    }

    @Override
    public String getSipServerAddress() {
        return this.sipServerAddress;
    }

    @Override
    public String getUserAlias() {
        // Rereads the stored alias on each call, falling back to the cached value when the key is
        // absent, and refreshes the cache with the result.
        userAlias = preferences.getString(userAliasKey, userAlias);
        return userAlias;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        LogKt.debugWithTag("SP_ST Configuration", "onSharedPreferenceChanged: " + key);
        loadPreferences(sharedPreferences, true);
    }

    @Override
    public String getLocale() {
        // Reads the stored value directly and returns null when no locale is stored.
        localeId = preferences.getString(localeIdKey, null);
        return localeId;
    }

    @Override
    public String getOrDetectLocaleId() {
        // A stored locale wins; otherwise detectLocaleId is asked, and its result, which may be
        // null, is committed through setLocale and returned.
        localeId = preferences.getString(localeIdKey, null);
        if (localeId != null) return localeId;

        //localeId is NULL so we try to infer it from syste default
        localeId = detectLocaleId();
        setLocale(localeId);
        return localeId;
    }

    @Override
    public void setLocale(final String newLocaleId) {
        // Updates the cache before committing; commit writes synchronously and a changed value
        // fires onSharedPreferenceChanged on this object.
        this.localeId = newLocaleId;

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(localeIdKey, newLocaleId);
        editor.commit();
    }

    @Override
    public int getSipServerPort() {
        return 8060;
    }

    @Override
    public int getChannelConfig() {
        return channelConfig;
    }

    @Override
    public boolean isFakeMode() {
        return fakeMode;
    }

    @Override
    public String getValue() {
        // A non-null override takes priority over the address loaded from preferences.
        if(lmsAddressOverride != null) {
            Logger.debug("SP_ST Configuration", "LMS address requested and it's set to %s", lmsAddressOverride);
            return lmsAddressOverride;
        }
        Logger.debug("SP_ST Configuration", "LMS address requested and it's set to %s", lmsServerAddress);
        return lmsServerAddress;
    }

    @Override
    public String getRemoteStringsUrlPrefix() {
        return remoteStringsUrlPrefix;
    }

    @Override
    public boolean isAutoDownloadUnitsEnabled() {
        return autoDownloadUnitsEnabled;
    }

    @Override
    public boolean shouldKeepMrcpRecordings() {
        return keepMrcpRecordings;
    }

    @Override
    public boolean isSoundFxEnabled() {
        return soundFxEnabled;
    }

    @Override
    public String getProfilePicturePath(){
        return profilePicturePath;
    }

    @Override
    public void setProfilePicturePath(String path) {
        // The replacement holds until prepareProfilePicture or another call here resets it;
        // dataDirectory is not touched.
        profilePicturePath = path;
    }

    @Override
    public void prepareProfilePicture() {
        // Restores the default path, dataDirectory plus profile.png.
        profilePicturePath = dataDirectory + "profile.png";
    }

    @Override
    public void setFacebookId(String facebookId) {
        savePreference("com.velbetec.speechtrainer.FACEBOOK_ID", facebookId);
    }

    @Override
    public String getImageFileName() {
        // Takes the text after the last '/': '/sdcard/speech_19_1234/profile.png' gives
        // 'profile.png'; a path with no '/' makes lastIndexOf return -1, so the whole path is
        // returned.
        return profilePicturePath.substring(profilePicturePath.lastIndexOf('/') + 1);
    }

    @Override
    public String getDirectory() {
        return dataDirectory;
    }

    @Override
    public int getAudioSourceId() {
        return audioSourceId;
    }

    @Override
    public int getAudioEncoding() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    @Override
    public int getSamplingRate() {
        return samplingRate;
    }

    @Override
    public CodecFactory.CodecType getRecordingFileCodec() {
        return CodecFactory.CodecType.Wave;
    }

    @Override
    public boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

    @Override
    public boolean isVerboseLogging() {
        return verboseLogEnabled;
    }

    @Override
    public int getPracticeReminderFrequencyInDays() {
        // The key comes from a string resource and the default from storage as a string; the
        // stored value is parsed as a whole number of days.
        final String notificationDaysIntervalKey = context.getResources().getString(StringResourceIds.settings_practice_days_interval_key);
        final String notificationDefaultDaysIntervalString = TrainerApplication.getStorage().getPracticeReminderFrequencyInDays();

        final String days = preferences.getString(notificationDaysIntervalKey, notificationDefaultDaysIntervalString);
        try {
            return Integer.parseInt(days);
        } catch (final NumberFormatException e) {
            Logger.debug("SP_ST Configuration", "failed to parse notification days interval string. Using 1 day.", e);
            return 7;
        }
    }

    @Override
    public boolean isAutoDownloadNetworkAvailable(final Context context) {
        // Takes the option from the cached field and checks networks through the context argument,
        // not the stored context; each NetworkInfo is null-checked because getNetworkInfo returns
        // null for a type the device does not support.
        final int option = this.getAutoDownloadUnitsOption();
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        switch (option) {
            case 0: // Wifi
                return (wifi != null && wifi.isConnected());
            case 1: // Non Roaming Mobile or Wifi
                // Example: mobile connected but roaming with Wi-Fi off gives false under this
                // option but true under option 2.
                return ((mobile != null && mobile.isConnected() && (mobile.isRoaming() == false)) || (wifi != null && wifi.isConnected()));
            case 2: // Mobile + Wifi
                return ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()));
            default:
                return false;
        }
    }

    @Override
    public long getTimeOfDayToNotifyAt() {
        final String key = context.getString(StringResourceIds.settings_practiceReminderHourAndMinute_key);
        final long l = TrainerApplication.getStorage().getTimeOfDayToNotifyAt();
        // Returns the stored time of day read as a long, or the storage default when the key is
        // absent.
        return preferences.getLong(key, l);
    }

    @Override
    public void setUserAlias(String alias) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userAliasKey, alias);
        editor.commit();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public Gender getGender() {
        String handler = getStringPreference("com.velbetec.speechtrainer.USER_GENDER");
        // An empty or missing value gives NOT_SET; any other text must exactly match a Gender
        // constant name, or valueOf throws IllegalArgumentException.
        return TextUtils.isEmpty(handler)? Gender.NOT_SET : Gender.valueOf(handler);
    }

    @Override
    public void setGender(Gender gender) {
        // Stored as the constant's name, which getGender turns back with valueOf; a null gender
        // throws NullPointerException on name().
        savePreference("com.velbetec.speechtrainer.USER_GENDER", gender.name());
    }

    @Override
    public AgeGroup getAgeGroup() {
        String mode = getStringPreference("com.velbetec.speechtrainer.USER_AGE_GROUP");
        // Same rule as getGender: empty gives NOT_SET, otherwise the text must exactly match an
        // AgeGroup constant name.
        return TextUtils.isEmpty(mode)? AgeGroup.NOT_SET : AgeGroup.valueOf(mode);
    }

    @Override
    public void setAgeGroup(AgeGroup ageGroup) {
        savePreference("com.velbetec.speechtrainer.USER_AGE_GROUP", ageGroup.name());
    }

    @Override
    public void setFlag(Boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.velbetec.speechtrainer.AREAMETRICS_ORDERED_BE_ENABLED", value);
        editor.apply();
    }

    @Override
    public String getUserLanguageForAsrReport() {
        // Returns an empty string when no language has been stored.
        return getStringPreference("com.velbetec.speechtrainer.USER_LANGUAGE_FOR_ASR_REPORT");
    }

    @Override
    public void setUserLanguageForAsrReport(String language) {
        savePreference("com.velbetec.speechtrainer.USER_LANGUAGE_FOR_ASR_REPORT", language);
    }

    /**
     * Used by detectLocaleId when the sync source has no supported-language list; subclasses may
     * override it.
     */
    protected String getDefaultLocaleId() {
        return "en";
    }
}
