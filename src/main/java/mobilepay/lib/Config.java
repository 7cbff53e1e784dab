package mobilepay.lib;

import android.content.Context;
import android.text.TextUtils;

/**
 * Switches of the payment library: the debug gates its code reads, and the billing server it
 * talks to.
 */
public final class Config {
    public static final Flags flags = new Flags();
    public static final DebugMode debugMode = new DebugMode();

    /** Preference in com.fortumo.android.PREFS that points the library at its billing server. */
    public static final String SERVER_URL_KEY = "com.fortumo.android.key.SERVER_URL";

    /**
     * The billing server set in the preferences, or defaultUrl when none is set.
     */
    public static String getServerUrl(Context context, String defaultUrl) {
        // Reads the preference file that SERVER_URL_KEY is documented to live in.
        String url = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE)
            .getString(SERVER_URL_KEY, null);
        // An empty string counts as unset, so it also falls back to defaultUrl.
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }
}
