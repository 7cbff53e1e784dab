package billing.plans;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Hands a message for the support team to the LMS, which mails it on.
 */
public class FeedbackApi {
	private static final String TAG = FeedbackApi.class.getSimpleName();

	/**
	 * @param from
	 *            who sends it: the user's e-mail or session.
	 */
	public static void sendFeedback(String from, String to, String subject, String body) throws LmsException,
			IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "Feedback");
		request.addParameter("from", from);
		request.addParameter("to", to);
		request.addParameter("subject", subject);
		request.addParameter("body", body);
		// Parsed only to check the result code: anything but 0 throws LmsException, and the reply
		// is then dropped.
		new LmsResponse.CheckedLmsResponse(request.execute());
	}
}
