/*
 * Read-only source of version, build, API key, user agent and device identifiers for the app.
 */
package app.logging;

public interface AppInfo {

    int getMinVersion();

    int getVersionCode();

    int getSdkLevel();

    int getBuildNumber();

    String getApiKey();

    String getUserAgent();

    String getDeviceId();

    String getAndroidId();

    String getVersionName();

}
