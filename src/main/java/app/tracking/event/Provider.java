/*
 * Identifies analytics backends; GOOGLE_ANALYTICS keys AnalyticsManager's tracker map.
 */
package app.tracking.event;

public enum Provider {
    GOOGLE_ANALYTICS("google"),
    MIXPANEL("mixpanel");

    private String providerId;

    Provider(String providerId) {
        this.providerId = providerId;
    }
}
