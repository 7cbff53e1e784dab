package mobilepay.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/** Looks up the library's texts and images in the app's resources by name. */
public class ResourceUtils {
    /**
     * The string resource of that name; with arguments it is formatted with them, without it is
     * returned as it is (so callers can format it themselves).
     */
    public static String getString(Context context, String name, String... args) {
        // getIdentifier gives 0 for an unknown name, and getString then throws.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return args.length == 0 ? context.getString(id) : context.getString(id, (Object[]) args);
    }

    /** The drawable resource of that name, or null when the app has none. */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // 0 means the app has no drawable of that name.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 16 dp at density 1.5 gives 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
