package mp;

import android.content.Context;
import android.content.Intent;

/** Settings of the payment library that the app makes. */
public final class MpUtils {
    /** Action of the broadcast that tells the app a payment's status. */
    public static final String PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";

    /**
     * The same preferences file is used by BundleFetcher, so keys here must stay apart from its
     * keys.
     */
    private static final String PREFS = "com.fortumo.android.PREFS";
    private static final String ENABLED_KEY = "com.fortumo.android.key.BROADCAST_ENABLED";
    private static final String PERMISSION_KEY = "com.fortumo.android.key.BROADCAST_PERMISSION";

    /**
     * Makes the library broadcast each payment's status to the app's receivers (only to those
     * holding the permission, when one is given).
     */
    public static void enablePaymentBroadcast(Context context, String permission) {
        // A null permission is stored as well and replaces any earlier one, so later broadcasts
        // then need no permission.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(ENABLED_KEY, true).putString(PERMISSION_KEY, permission).apply();
    }

    public static boolean isPaymentBroadcastEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ENABLED_KEY, false);
    }

    /** Sends the status broadcast to the app, for receivers holding the permission if one was given. */
    public static void sendPaymentBroadcast(Context context, Intent intent) {
        // Limiting the broadcast to this app's package keeps payment details from reaching other
        // apps' receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PERMISSION_KEY, null));
    }
}
