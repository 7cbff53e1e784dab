/*
 * Keeps a set of permission names, with DefaultPermissions supplying the audio-recording and
 * external-storage pair; one shared request code is computed once when the class loads and can be
 * read through a static getter or the Companion holder.
 */
package com.velbetec.speechtrainer.sp_new_client;

import java.util.Set;

public abstract class RequiredPermissions {

    public static final Companion Companion = new Companion(null);
    /**
     * Companion must be initialised above this line or getClass would run on null; String.valueOf
     * on a Class gives "class " plus its name, hashCode % 177 lies in -176..176, and abs keeps the
     * code within 0..176.
     */
    private static final int ignoredRequestCode = Math.abs(((String.valueOf(Companion.getClass()) + ".requestCodeToBeIgnored").hashCode()) % 177);
    private final Set<String> permissions;

    private RequiredPermissions(String[] strArr) {
        // Building a set collapses duplicates, so the same permission passed twice is stored once.
        this.permissions = kotlin.collections.ArraysKt.toSet(strArr);
    }

    /**
     * The marker argument is ignored; this constructor only forwards the names to the private one.
     */
    public RequiredPermissions(String[] strArr, kotlin.jvm.internal.DefaultConstructorMarker kotlin_defaultConstructorMarker) {
        this(strArr);
    }

    public static final int getIgnoredRequestCode() {
        return ignoredRequestCode;
    }

    public final Set<String> getPermissions() {
        return this.permissions;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker kotlin_defaultConstructorMarker) {
            this();
        }

        public final int getIgnoredRequestCode() {
            return RequiredPermissions.getIgnoredRequestCode();
        }
    }

    public static final class DefaultPermissions extends RequiredPermissions {
        public DefaultPermissions() {
            super(new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, null);
        }
    }
}
