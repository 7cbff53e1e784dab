/*
 * Lists the names of tracked events, each bound to a fixed label string that toString returns in
 * place of the constant name. Constants are grouped by prefix (Download, Purchase, Quiz, Speaking
 * and so on), and some, such as BannerCategory or QuizCategory, carry category names. The
 * AnalyticsManager log methods take an Event as their first argument and hand it unchanged to each
 * tracker. Labels are not unique and often differ from the constant name, so code that must tell
 * constants apart should compare the constants or their name(), not their strings.
 */
package app.tracking.event;

public enum Event {

    BannerCategory("Banner"),
    BannerClicked("clicked"),
    ClickFacebook("ClickFacebook"),
    ClickEmail("ClickEmail"),
    ClickGuest("ClickGuest"),
    /**
     * The label can differ entirely from the name: ClickStart.toString() gives SplashClickStart,
     * and Event.valueOf("SplashClickStart") throws IllegalArgumentException because valueOf
     * matches constant names only.
     */
    ClickStart("SplashClickStart"),
    ClickLogin("SplashClickLogin"),
    DownloadCategory("Download"),
    /**
     * Download states; DownloadStateFailed gives FailedDownload, the same label as the
     * FailedDownload constant further down, so the two cannot be told apart once turned into
     * strings.
     */
    DownloadStateCancelled("CancelDownload"),
    DownloadStateFailed("FailedDownload"),
    DownloadStateFinished("FinishedDownload"),
    DownloadStateStarted("StartedDownload"),
    FeedbackActionCrash("Crash"),
    FeedbackActionFeedback("Feedback"),
    FeedbackActionLogin("Login"),
    FeedbackActionProblem("Problem"),
    FeedbackCategory("Feedback"),
    LearnCategory("Learn"),
    LevelCategory("Level"),
    LevelGoToNext("GoToNext"),
    LevelShareSuccess("ShareLevelSuccess"),
    /**
     * License states, with labels that drop the LicenseState prefix.
     */
    LicenseStateExpired("Expired"),
    LicenseStateLicensed("Licensed"),
    LicenseStateTrial("Trial"),
    /**
     * Listening actions; the bare labels Canceled, Ended and Started also appear on ProgressState
     * and Purchase constants, so the label alone does not show which group a constant came from.
     */
    ListeningActionAnswered("Answered"),
    ListeningActionCanceled("Canceled"),
    ListeningActionEnded("Ended"),
    ListeningActionListen("Listen"),
    ListeningActionSkipped("Skipped"),
    ListeningActionStarted("Started"),
    ListeningCategory("Listening"),
    MiscCategory("Misc"),
    MiscOperationsCategory("MiscOperations"),
    MiscOperationsOpenedAbout("OpenedAbout"),
    MiscOperationsOpenSideMenu("OpenSideMenu"),
    MiscSelectedLanguage("SelectedLanguage"),
    MiscClickToSelectTranslation("ClickToSelectTranslation"),
    MiscSplashScreenLoaded("SplashScreenLoaded"),
    /**
     * Navigation events; several labels repeat earlier ones, for example NavigationClickEmail and
     * ClickEmail both give ClickEmail.
     */
    NavigationClickBack("ClickBack"),
    NavigationClickBackLesson("ClickBackLesson"),
    NavigationClickCategory("ClickCategory"),
    NavigationClickDefinitionInReview("ClickDefinitionInReview"),
    NavigationClickEmail("ClickEmail"),
    NavigationClickFacebook("ClickFacebook"),
    NavigationClickGoToQuiz("ClickGoToQuiz"),
    NavigationClickGuest("ClickGuest"),
    NavigationClickLesson("ClickLesson"),
    NavigationClickLockedItem("ClickLockedItem"),
    NavigationClickLockedSpeakItem("ClickLockedSpeakItem"),
    NavigationClickMyProfile("ClickMyProfile"),
    NavigationClickNext("ClickNext"),
    NavigationClickNextFromListen("ClickNextListen"),
    NavigationClickNextFromReview("ClickNextFromReview"),
    NavigationClickSmallShop("ClickShop"),
    NavigationClickSwitchLanguage("ClickToSwitchLanguage"),
    NavigationSideMenuClick("SideMenuClick"),
    /**
     * Progress states, with generic labels shared with the Listening and Purchase groups.
     */
    ProgressStateCanceled("Canceled"),
    ProgressStateEnded("Ended"),
    ProgressStateFailed("Failed"),
    ProgressStateStarted("Started"),
    /**
     * Purchase actions; most labels drop the PurchaseAction prefix, and PurchaseActionFailed gives
     * FailedAtStore, the same string as the later FailedAtStore constant.
     */
    PurchaseActionAkgnowledgeSelection("AcknowledgeSelection"),
    PurchaseActionCanceled("Canceled"),
    PurchaseActionClickSmallShop("ClickSmallShop"),
    PurchaseActionClickMainShop("ClickMainShop"),
    PurchaseActionClickBackFromShop("ClickBackFromShop"),
    PurchaseActionCommitToBuy("CommitToBuy"),
    PurchaseActionFailed("FailedAtStore"),
    PurchaseActionUserCancelled("UserCancelled"),
    PurchaseActionAlreadyPurchased("AlreadyPurchased"),
    PurchaseActionFailedLMSConnection("FailedLMSConnection"),
    PurchaseActionFailedLMSRejected("FailedLMSRejected"),
    PurchaseActionFailedLMSResponseMalformed("FailedLMSResponseMalformed"),
    PurchaseActionFailedLMSUnknown("FailedLMSUnknown"),
    PurchaseActionRequested("Requested"),
    PurchaseActionRestore("Restore"),
    PurchaseActionSelectContent("SelectContent"),
    PurchaseActionSelected("Selected"),
    PurchaseActionUnsubscribe("Unsubscribe"),
    PurchaseActionLmsPush("LmsPush"),
    PurchaseActionSuccess("Success"),
    PurchaseActionSmsSent("SmsSent"),
    PurchaseCategory("Purchase"),
    /**
     * Quiz events; QuizGoToNext and LevelGoToNext both give GoToNext, and QuizShareLevelSuccess
     * matches LevelShareSuccess.
     */
    QuizCategory("Quiz"),
    QuizContinueAfterQuiz("ContinueAfterQuiz"),
    QuizExit("ExitQuiz"),
    QuizGoToNext("GoToNext"),
    QuizPause("PauseQuiz"),
    QuizRestart("Restart"),
    QuizResume("ResumeQuiz"),
    QuizRightAnswer("RightAnswer"),
    QuizShareLevelSuccess("ShareLevelSuccess"),
    QuizStart("StartQuiz"),
    QuizWrongAnswer("WrongAnswer"),
    SettingsCategory("Settings"),
    SettingsSoundEffects("SoundEffects"),
    SettingsUsageData("UsageData"),
    ShareActionApp("App"),
    ShareActionRecording("Recording"),
    ShareActionScores("Scores"),
    ShareCategory("Share"),
    /**
     * Speaking actions mostly carry a Dialog prefix in their labels, except SpeakingActionSpeak,
     * and SpeakingActionSkipped gives DialogClickNext.
     */
    SpeakingActionCanceled("DialogCanceled"),
    SpeakingActionFailedToRecognize("DialogFailedToRecognize"),
    SpeakingActionFinishedRecording("DialogFinishedRecording"),
    SpeakingActionPlayVideo("DialogPlayVideo"),
    SpeakingActionRecognized("DialogRecognizedRecording"),
    SpeakingActionRetried("DialogRetried"),
    SpeakingActionReviewClickToHearYourself("DialogReviewClickToHearYourself"),
    SpeakingActionReviewClickToListen("DialogReviewClickToListen"),
    SpeakingActionReviewClickToRecord("DialogReviewClickToRecord"),
    SpeakingActionSayAgain("DialogSayAgain"),
    SpeakingActionSayAgainAfterTips("DialogSayAgainAfterTips"),
    SpeakingActionScored("DialogScored"),
    SpeakingActionSkipped("DialogClickNext"),
    SpeakingActionSpeak("Speak"),
    SpeakingActionStarted("DialogStarted"),
    SpeakingActionStartRecording("DialogStartRecording"),
    SpeakingActionTips("DialogClickTips"),
    SpeakingCategory("Speaking"),
    /**
     * User profile actions, labelled without the UserProfile prefix.
     */
    UserProfileCategory("UserProfile"),
    UserProfileEdit("Edit"),
    UserProfileLogin("Login"),
    UserProfileLogout("Logout"),
    UserProfileRegister("Register"),
    UserProfileResetPassword("ResetPassword"),
    UserProfileRegisterLoginException("RegisterLoginException"),
    UserEnteredScreen("UserEnteredScreen"),
    UserLeftScreen("UserLeftScreen"),
    /**
     * From here on most labels repeat the constant name exactly.
     */
    ClickMyProfileSmallIcon("ClickMyProfileSmallIcon"),
    DashboardLoaded("DashboardLoaded"),
    ClickBackOrHomeToExitSpalshScreen("ClickBackOrHomeToExitSpalshScreen"),
    DownloadPressed("DownloadPressed"),
    DownloadFirstData("DownloadFirstData"),
    Download50("Download50"),
    Download75("Download75"),
    DownloadZipExtracted("DownloadZipExtracted"),
    FailedConnection("FailedConnection"),
    FailedDownload("FailedDownload"),
    SideMenuClick("SideMenuClick"),
    ClickUnitPicture("ClickUnitPicture"),
    ClickCategory("ClickCategory"),
    Shop("Shop"),
    SlideUnitPictures("SlideUnitPictures"),
    ClickOnUserProfile("ClickOnUserProfile"),
    ClickLesson_first("ClickLesson_first"),
    ClickLockedItem("ClickLockedItem"),
    ClickLesson("ClickLesson"),
    ClickMoreBanner("ClickMoreBanner"),
    ClickBack("ClickBack "),
    CloseFromBanner("CloseFromBanner"),
    ClickOnBuyBanner("ClickOnBuyBanner"),
    UserCanceled("UserCanceled"),
    AlreadyPurchased("AlreadyPurchased"),
    BillingUnavailable("BillingUnavailable"),
    DeveloperError("DeveloperError"),
    GeneralError("GeneralError"),
    SelectContent("SelectContent"),
    FailedAtStore("FailedAtStore"),
    ItemUnavailable("ItemUnavailable"),
    ProductListClosed("ProductListClosed"),
    ClickToSelectTranslation("ClickToSelectTranslation"),
    ClickOnSilhouette("ClickOnSilhouette"),
    ClickOnLogin("ClickOnLogin"),
    ClickOnCamera("ClickOnCamera"),
    SelectCatalog("SelectCatalog"),
    SelectMethod("SelectMethod"),
    AreaMetricsServiceIsStarting("AreaMetricsServiceIsStarting"),
    AreaMetricsBeaconBatchIsGoingToBeSent("AreaMetricsBeaconBatchIsGoingToBeSent");

    /**
     * Fixed at construction and never changed; each constant's label is the string literal in its
     * declaration.
     */
    private final String label;

    Event(String label) {
        this.label = label;
    }

    /**
     * Overrides Enum.toString, so string concatenation and String.valueOf yield the label, while
     * name() still returns the declared identifier.
     */
    public String toString() {
        return label;
    }

}
