/*
 * Device checks built on android.os.Build strings, plus an email format check using the platform's
 * EMAIL_ADDRESS pattern.
 */
package app.util;

import android.os.Build;
import android.util.Patterns;

public class DeviceUtils {

    private static String manufacturer = android.os.Build.MANUFACTURER;
    private static String brand = Build.BRAND;
    private static String device = Build.DEVICE;
    private static String fingerprint = Build.FINGERPRINT;

    /**
     * Treats any build fingerprint containing lowercase 'generic' as an emulator; the match is
     * case-sensitive.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.contains("generic");
    }

    public static final boolean isValidEmail(CharSequence target) {
        // A null input yields false.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isSonyDevice() {
        // Reloads the cached Build fields, then matches 'sony' case-insensitively in any of the
        // four.
        device = Build.DEVICE;
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        fingerprint = Build.FINGERPRINT;


        if (device.toLowerCase().contains("sony") ||
                manufacturer.toLowerCase().contains("sony") ||
                brand.toLowerCase().contains("sony") ||
                fingerprint.toLowerCase().contains("sony")) {
            return true;
        }

        return false;
    }
}
