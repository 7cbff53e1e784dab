package mobilepay.lib;

import android.content.SharedPreferences;

/** Preference helpers. */
public final class PreferenceHelper {
    /** Writes the edits in the background. */
    public static void apply(SharedPreferences.Editor editor) {
        // Unlike commit, apply returns at once and reports no failure.
        editor.apply();
    }
}
