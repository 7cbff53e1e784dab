/*
 * Names event labels, each holding a string that toString returns; most strings match the constant
 * name, but some differ, such as ExceptionIO, which gives IOException.
 */
package app.tracking.event;

public enum EventLabel {

	About ("About"),
	All ("All"),
	BeforeOtherFunctions ("BeforeOtherFunctions"),
	CategoryID ("CategoryID"),
    ClickGuest ("ClickGuest"),
	ContactUs ("ContactUs"),
    ContentID ("ContentID"),
    DashboardScreen ("DashboardScreen"),
	Fail ("Fail"),
	JoinUs ("JoinUs"),
    LessonID("LessonID"),
    LoadingLicense ("LoadingLicense"),
    LoadingMetadata ("LoadingMetadata"),
	LoginAttemptEmail ("LoginAttemptEmail"),
	LoginAttemptFB ("LoginAttemptFB"),
    Name ("Name"),
    NoLoginGUest ("NoLoginGUest"),
    /**
     * Null carries a single space, so toString still returns a non-null string here.
     */
    Null (" "),
    On ("On"),
    Off ("Off"),
	QuizID("QuizID"),
	RateUs ("RateUs"),
	SendToFriend ("SendToFriend"),
	Settings ("Settings"),
    Success ("Success"),
    UserName ("UserName"),
    ValidEmailFalse ("ValidEmailFalse"),
    ValidEmailTrue ("ValidEmailTrue"),
	WrongPassword ("WrongPassword"),
	/**
	 * These two labels are named after Java exception classes rather than after their constants.
	 */
	ExceptionIO("IOException"),
	ExceptionSAX("SAXException");


	private final String label;

	EventLabel(String s) {
		label = s;
	}

    public String toString() {
        return label;
    }

}
