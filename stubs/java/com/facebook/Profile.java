// Stand-in for the Facebook SDK's Profile: the signed-in user's id (d()) and name (e()).
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Replaces the current profile and tells the running trackers. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        // Trackers are told at once, even of an unchanged profile, while the SDK skips equal
        // profiles.
        ProfileTracker.notifyTrackers(old, profile);
    }

    /** The user id. */
    public String d() {
        return id;
    }

    /** The user name. */
    public String e() {
        return name;
    }
}
