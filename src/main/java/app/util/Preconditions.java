/*
 * Null check that throws NullPointerException or returns its argument unchanged.
 */
package app.util;

public final class Preconditions {
    public static final <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
}
