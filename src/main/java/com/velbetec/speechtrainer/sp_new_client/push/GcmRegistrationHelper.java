/*
 * Gets a GCM registration ID and caches it in the default shared preferences together with the
 * app's versionCode, so a later read can tell whether the cached ID belongs to the running build.
 * register asks GCM using the project number from resources and saves the ID only on success.
 * getStoredRegistrationId returns the cached ID, or an empty string when none is stored or the
 * versionCode has changed since it was saved. Both sides use the keys GCM_REG_ID and
 * APP_VERSION_CODE.
 */
package com.velbetec.speechtrainer.sp_new_client.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.logging.Logger;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

import java.io.IOException;

public class GcmRegistrationHelper {
    /**
     * Used for preferences and package info; register makes its GCM call with the context it is
     * given instead.
     */
    private Context context;
    public GcmRegistrationHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Stores the registration ID and app versionCode in the application's shared
     * preferences.
     */
    private void saveRegistrationId(String registrationId) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersionCode();
        Logger.info("SP_ST_GcmRegistrationHelper", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GCM_REG_ID", registrationId);
        editor.putInt("APP_VERSION_CODE", appVersion);
        // commit writes synchronously and returns only after the values are persisted.
        editor.commit();
    }

    // get Android version code from the manifest
    private int getAppVersionCode() {
        try {
            // The app looks up its own package, so NameNotFoundException is rethrown unchecked
            // rather than returned to callers.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getStoredRegistrationId() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("GCM_REG_ID", "");
        if (registrationId.isEmpty()) {
            Logger.info("SP_ST_GcmRegistrationHelper", "GCM registration not found.", new Object[0]);
            return "";
        }
        // A stored registration ID is only used for the app version it was saved on.
        int registeredVersion = prefs.getInt("APP_VERSION_CODE", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();
        if (registeredVersion != currentVersion) {
            Logger.info("SP_ST_GcmRegistrationHelper", "App version changed.", new Object[0]);
            return "";
        }
        return registrationId;
    }


    /**
     * Registers the application with GCM servers
     */
    public String register(Context context) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String regText;
        try {
            // This is a blocking network call. On IOException nothing is saved and null is
            // returned, unlike the empty string getStoredRegistrationId uses for no ID.
            regText = gcm.register(context.getString(StringResources.gcm_project_numer));
            // store registration ID on shared preferences
            saveRegistrationId(regText);

        } catch (IOException ex) {
            regText = null;
        }

        return regText;
    }
}
