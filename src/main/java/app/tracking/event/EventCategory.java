/*
 * Names event categories, each bound to a label that toString returns instead of the constant
 * name; some labels repeat, for example PurchaseCategory and Purchase both give Purchase.
 */
package app.tracking.event;

public enum EventCategory {


    AppCategory("Application"),
    BannerCategory("Banner"),
    DownloadCategory("Download"),
    DL("DL"),
    FeedbackCategory("Feedback"),
    LearnCategory("Learn"),
    Level("Level"),
    ListeningCategory("Listening"),
    MiscCategory("Misc"),
    MiscOperationsCategory("MiscOperations"),
    NavigationClickCategory("ClickCategory"),
    PurchaseCategory("Purchase"),
    QuizCategory("Quiz"),
    SettingsCategory("Settings"),
    ShareCategory("Share"),
    SpeakingCategory("Speaking"),
    UserProfileCategory("UserProfile"),
    UserScreenOperationCategory("UserScreenOperation"),

    // Screen categories
    Dashboard("Dashboard"), Catalog("Catalog"),
    /**
     * Screen categories; UserProfile and UserProfileCategory share the label UserProfile, so
     * compare constants, not strings.
     */
    CatalogPremium("Catalog  Premium"), CatalogPurchased("Catalog Purchased"),
    Purchase("Purchase"), UserProfile("UserProfile"), Shop("Shop"),
    Login("Login");


    private final String label;

    EventCategory(String s) {
        label = s;
    }

    public String toString() {
        return label;
    }

}
