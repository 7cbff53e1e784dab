/*
 * Gathers app and device identity once at construction and serves it through the AppInfo getters,
 * leaving getUserAgent and getVersionName to subclasses. The constructor reads the manifest
 * version code, the ANDROID_ID setting and a device id from DeviceIdResolver.resolve, so
 * constructing an instance does the same storage access that resolve does.
 */
package app.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Base info for the app.
 */
public abstract class BaseAppInfo implements AppInfo {

    private final String androidId;
    private final int buildNumber;
    private final String apiKey;
    private final Context context;
    /**
     * Not final, because getDeviceId replaces it while it holds a randomly generated (synthesized)
     * id.
     */
    private DeviceIdResolver.DeviceId deviceId;
    private String label;
    private int versionCode;
    private int minVersion;
    private int sdkLevel;

    public BaseAppInfo(Context context, int sdkLevel, int buildNumber, String apiKey, String label,
                       int minVersion) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        this.context = context;
        // A failed package lookup leaves pInfo null, so versionCode falls back to 0 instead of
        // throwing.
        this.versionCode = pInfo != null ? pInfo.versionCode : 0;
        this.sdkLevel = sdkLevel;
        this.buildNumber = buildNumber;
        this.apiKey = apiKey;
        this.deviceId = app.logging.DeviceIdResolver.resolve(this.context);
        this.label = label;
        this.androidId = Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.minVersion = minVersion;
    }

    @Override
    public String getAndroidId() {
        return this.androidId;
    }

    @Override
    public String getApiKey() {
        return this.apiKey;
    }

    @Override
    public int getBuildNumber() {
        return this.buildNumber;
    }

    @Override
    public String getDeviceId() {
        // A synthesized id is resolved again on every call, so each call can reach preference
        // storage for as long as resolve keeps returning a synthesized id; a hardware id is kept
        // for the object's lifetime.
        if (this.deviceId.synthesized) {
            deviceId = DeviceIdResolver.resolve(this.context);
        }
        return this.deviceId.value;
    }

    @Override
    public int getSdkLevel() {
        return sdkLevel;
    }

    @Override
    public int getMinVersion() {
        return minVersion;
    }

    /**
     * The one set in the manifest.
     */
    @Override
    public int getVersionCode() {
        return versionCode;
    }
}
