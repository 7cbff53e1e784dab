// Stand-in for the Facebook SDK's ProfileTracker: tracks from construction until b() (stopTracking).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> tracking = new ArrayList<ProfileTracker>();

    public ProfileTracker() {
        synchronized (tracking) {
            tracking.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /** Stops tracking. */
    public void b() {
        synchronized (tracking) {
            tracking.remove(this);
        }
    }

    /**
     * Runs trackers at once, even for an unchanged profile; the SDK broadcasts only changes,
     * later, on the main thread.
     */
    static void notifyTrackers(Profile oldProfile, Profile newProfile) {
        List<ProfileTracker> trackers;
        synchronized (tracking) {
            trackers = new ArrayList<ProfileTracker>(tracking);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
