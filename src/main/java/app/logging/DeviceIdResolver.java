package app.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.util.DeviceUtils;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Picks a device ID: the platform ID on physical devices, otherwise a random ID kept in
 * preferences.
 */
public class DeviceIdResolver {

    /**
     * Possibly create a new {@link DeviceId}.
     * Caution this is blocking because we need to access the preferences storage completely.
     * So be sure to run this on a background or BLOCK-TOLERANT thread.
     */
    public static DeviceId resolve(Context appContext) {
        DeviceId id = DeviceId.EMPTY;
        if (!DeviceUtils.isEmulator()) {
            Logger.info(".sp_feature.DeviceIDResolver", "Running on PHYSICAL DEVICE");
            //Running on a real device, so we'll try to resolve the device ID
            id = resolveHardwareId(appContext);
        } else {
            Logger.warning(".sp_feature.DeviceIDResolver", "Running on EMULATOR");
        }
        // Also covers emulators, where id is still EMPTY, and EMPTY always counts as invalid.
        if (id.isInvalid()) {
            //No usable hardware ID, so we'll use a randomly generated and persisted device id
            id = getOrCreateGeneratedId(appContext);
        }
        Logger.debug(".sp_feature.DeviceIDResolver", "Resolved deviceID" + id);
        return id;
    }

    /**
     * Tries ANDROID_ID first and falls back to the serial property read through reflection. The
     * fallback value is returned without being checked for validity.
     */
    private static DeviceId resolveHardwareId(Context appContext) {
        String value;
        Logger.warning(".sp_feature.DeviceIDResolver",
                "Running on real device");
        value = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        //Check if the ID is null, too short or the 'all zero' ID
        final DeviceId result = new DeviceId(value, false /*not synthesized*/);
        if (result.isInvalid()) {
            Logger.warning(".sp_feature.DeviceIDResolver",
                    "Could not detect ANDROID_ID! Trying something else...");
            //Fall back to the serial number from the system properties
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", String.class);
                value = (String) get.invoke(systemProperties, "ro.serialno");
                return new DeviceId(value, false /*not synthesized*/);
            } catch (Exception ex) {
                // Any reflection failure drops through and returns the invalid ANDROID_ID result,
                // so resolve() then falls back to the generated ID.
                Logger.error(".sp_feature.DeviceIDResolver",
                        "Exception while trying to get device id using reflection with stacktrace");
            }
        }
        return result;
    }

    /**
     * Returns the same ID on every call once it has been stored. The first call builds it from
     * four random ints in hex, so it is between 4 and 32 characters long.
     */
    private static DeviceId getOrCreateGeneratedId(Context appContext) {
        DeviceId id;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String generatedId = preferences.getString("GENERATED_DEVICE_ID_KEY", "");
        if (TextUtils.isEmpty(generatedId)) {
            Random rand = new Random();
            generatedId = Integer.toHexString(rand.nextInt()) + Integer.toHexString(rand.nextInt())
                    + Integer.toHexString(rand.nextInt()) + Integer.toHexString(rand.nextInt());
            Logger.warning(".sp_feature.DeviceIDResolver",
                    "No generated ID found, created the following device id: " + generatedId);
            //Save it so the same ID is used next time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("GENERATED_DEVICE_ID_KEY", generatedId);
            // commit() writes synchronously, which is why resolve() blocks.
            editor.commit();
        }
        id = new DeviceId(generatedId, true);
        return id;
    }

    /**
     * Equality and hash use only value. Two IDs with the same value but different synthesized
     * flags compare equal.
     */
    public static class DeviceId {
        static final DeviceId EMPTY = new DeviceId("", true);

        public final String value;
        final boolean synthesized;

        DeviceId(String value, boolean synthesized) {
            this.value = value;
            this.synthesized = synthesized;
        }

        public boolean isInvalid() {
            // The short-circuit order matters: the length check runs before charAt(0..3), so
            // values shorter than 4 never reach the index reads. The length test uses the trimmed
            // length, so "  ab  " is invalid.
            return TextUtils.isEmpty(value) ||
                    value.trim().length() < 4 ||
                    value.contains("012345678912345") ||
                    (value.charAt(0) == '0' && value.charAt(1) == '0' && value.charAt(2) == '0' && value.charAt(3) == '0');
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DeviceId)) return false;
            DeviceId deviceId = (DeviceId) o;
            return value.equals(deviceId.value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "[isSynthesized: " + synthesized + "; value: " + value + "]";
        }
    }

}
