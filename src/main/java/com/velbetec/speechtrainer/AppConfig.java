package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.logging.BaseAppInfo;
import app.logging.Logger;

import com.velbetec.speechtrainer.session2.SessionKey;

/**
 * Logic that helps to determine the UserAgent string.
 * <p/>
 * Needs to take into account the VendorID and PlatformID resources, the
 * version and the 'name' of the application.
 */
public class AppConfig extends BaseAppInfo {
    private final String versionName;
    private String userAgent;

    public AppConfig(Context context) {
        this(context, readAppId(context.getResources()), readPlatformId(context.getResources()));
    }

    public AppConfig(Context context, String appId, int platformId) {
        // The vendor ID is resolved before the super call because Java forbids statements ahead of
        // it.
        super(context, resolveVendorId(context), platformId, appId, null, context.getResources().getInteger(IntegerResources.lms_api_version));

        // Example user agent: "key/Android/v2.1.VC42.L3.M5.V28.P7 (Android 9)"; if the package
        // lookup fails it stays "key/Android".
        String user = getApiKey() + "/" + "Android" ;
        String version = "v1";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0) ;
            version = info.versionName ;
            user += "/v" + info.versionName + ".VC" + info.versionCode + ".L" + getMinVersion() + ".M" + "5" 
            + ".V" + getSdkLevel() + ".P" + getBuildNumber() + " (Android " + Build.VERSION.RELEASE + ")" ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionName = version;
        userAgent = user;

        // Logs the fixed "v1", not the version name read above.
        Logger.info("SP_ST APP_details", "** Application version name " + "v1");
        Logger.info("SP_ST APP_details", "** User agent " + user);
    }

    /**
     * Returns the vendor ID as it is stored in shared preferences. If the latter
     * is not stored there yet, it is read from the resources and stored in the
     * shared preferences. If a Sony vendor ID is set, that one is returned
     * instead.
     */
    private static int resolveVendorId(Context context) {
        // Shared Preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int vendorID;

        // A Sony vendor ID in the data store always overrides both preferences and resources.
        final Integer sonyVendorID = TrainerApplication.getDataStore().getInteger(SessionKey.SONY_VENDOR_ID);

        if (sonyVendorID == null) {
            vendorID = prefs.getInt("VENDOR_ID_KEY", 0);
            Logger.debug("SP_ST APP_details", "getVendorIdFromPreferences (no SVI, try VIK): %d", vendorID);

            // Zero means no ID is stored yet, because getInt was given 0 as its default.
            if (vendorID == 0) { // Not yet configured in shared preferences...
                vendorID = readVendorIdFromResources(context.getResources());
                Logger.info("SP_ST APP_details", "Setting vendor ID in preferences: %d", vendorID);

                // Set the shared preferences so that they are there. This
                // happens only the first time.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("VENDOR_ID_KEY", vendorID);
                // commit writes synchronously, so later reads in this process see the saved ID.
                editor.commit();
            }
        } else {
            vendorID = sonyVendorID;
            Logger.debug("SP_ST APP_details", "getVendorIdFromPreferences (SVI): %d", vendorID);
        }

        return vendorID;
    }

    private static String readAppId(Resources resources) {
        final String appID = resources.getString(StringResourceIds.app_id);
        // An empty or missing app ID stops startup with an exception instead of yielding a bad
        // user agent.
        if (!TextUtils.isEmpty(appID)) {
            return appID;
        } else {
            throw new RuntimeException("You have not specified the app ID in the 'branding.xml' file!");
        }
    }

    private static int readPlatformId(Resources resources) {
        final int platformID = resources.getInteger(IntegerResources.platform_id);
        // Zero or negative platform IDs are treated as not set.
        if (platformID > 0) {
            return platformID;
        } else {
            throw new RuntimeException("You have not specified the platform ID in the 'branding.xml' file!");
        }
    }

    private static int readVendorIdFromResources(Resources resources) {
        final int vendorID;

        final Integer sonyVendorID = TrainerApplication.getDataStore().getInteger(SessionKey.SONY_VENDOR_ID);

        if (sonyVendorID == null) {
            vendorID = resources.getInteger(IntegerResources.vendor_id);
            // Only positive vendor IDs are accepted, which keeps the stored value from being 0,
            // the not-yet-saved marker.
            if (vendorID > 0) {
                Logger.debug("SP_ST APP_details", "getVendorIdFromResources (no SVI): %d", vendorID);
                return vendorID;
            } else {
                throw new RuntimeException("You have not specified the vendor ID in the 'branding.xml' file!");
            }
        } else {
            vendorID = sonyVendorID;
            Logger.debug("SP_ST APP_details", "getVendorIdFromResources (SVI): %d", vendorID);
        }

        return vendorID;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }
}
