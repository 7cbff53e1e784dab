/*
 * Returns a Context's package name through a static helper taking the Context.
 */
package app.util;

import android.content.Context;

public final class ContextUtils {
    public static final String getPackageName(Context $this$packageName) {
        String packageName = $this$packageName.getPackageName();

        return packageName;
    }

}
